/*
 * Holds a terms policy as plain fields: toast messages, a title, status, type and the list of
 * terms to agree to, with toString rendering it as JSON through NXJsonUtil.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NXPPolicy {
    private String agreeToast;
    private String disagreeToast;
    private int isAgreeToast;
    private int isDisagreeToast;
    private int status;
    private List<NXToyTerm> termsList;
    private String title;
    private int type;

    public NXPPolicy() {
    }

    public String getAgreeToast() {
        return this.agreeToast;
    }

    public String getDisagreeToast() {
        return this.disagreeToast;
    }

    /**
     * Flags are stored as integers; only 1 reads as true, and any other value, including the
     * default 0, gives false.
     */
    public boolean getIsAgreeToast() {
        return this.isAgreeToast == 1;
    }

    public boolean getIsDisagreeToast() {
        return this.isDisagreeToast == 1;
    }

    public int getStatus() {
        return this.status;
    }

    public List<NXToyTerm> getTermsList() {
        // Never returns null: with no list set it returns a new empty ArrayList on each call, so
        // additions made to that list are not kept.
        return this.termsList == null ? new ArrayList() : this.termsList;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public void setAgreeToast(String agreeToast) {
        this.agreeToast = agreeToast;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTermsList(List<NXToyTerm> termsList) {
        this.termsList = termsList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
