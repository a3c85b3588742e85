/*
 * Holds the settings of one HTTP call, filled in by subclass constructors and by callers through
 * the public setters. NXToyRequestPostman reads them back through the getters when it sends the
 * call. The fields start from defaults, so a subclass sets only what differs.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to a server: where it goes (server base URL + path), its headers and body, and the
 * result class its JSON answer is read into. Subclasses set these up; NXToyRequestPostman sends it.
 */
public class NXToyRequest {

    /**
     * With the "" default, getHttpURL returns the path alone until a server base is set.
     */
    private String httpURLWithoutPath = "";
    private String path = "";
    /**
     * No setter changes this, so every request uses POST.
     */
    private String httpMethod = "POST";
    /**
     * LinkedHashMap keeps headers in insertion order. A later putMessageHeader with the same key
     * overwrites the earlier value.
     */
    private final Map<String, String> messageHeader = new LinkedHashMap<>();
    /**
     * Null means no body is written.
     */
    private byte[] messageBody;
    private Class<? extends NXToyResult> resultClass = NXToyResult.class;
    /**
     * 0 means no tag; NXToyRequestPostman copies only non-zero tags onto the result.
     */
    private int requestTag;

    protected NXToyRequest() {
    }

    public void setHttpURLWithoutPath(String httpURLWithoutPath) {
        this.httpURLWithoutPath = httpURLWithoutPath;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    public void putMessageHeader(Map<String, String> header) {
        messageHeader.putAll(header);
    }

    protected void setMessageBody(byte[] messageBody) {
        this.messageBody = messageBody;
    }

    protected void setResultClass(Class<? extends NXToyResult> resultClass) {
        this.resultClass = resultClass;
    }

    protected void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * Plain concatenation with no separator added. Base "a/b" with path "/c" gives "a/b/c", so the
     * path must supply its own leading separator.
     */
    public String getHttpURL() {
        return httpURLWithoutPath + path;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * Returns the live map, so changes made through it alter the headers that will be sent.
     */
    public Map<String, String> getMessageHeader() {
        return messageHeader;
    }

    public byte[] getMessageBody() {
        return messageBody;
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    public int getRequestTag() {
        return requestTag;
    }
}
