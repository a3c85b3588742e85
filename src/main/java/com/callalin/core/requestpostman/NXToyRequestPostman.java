/*
 * Sends each request on a worker thread and hands the parsed answer to the listener on the main
 * thread. postRequest queues the work. send calls exchange for the raw HTTP body, parses it with
 * Gson into the request's result class, and routes every failure through createErrorResult.
 * Failures arrive as a result object with errorCode set rather than as an exception.
 */
package com.callalin.core.requestpostman;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests over HTTP off the main thread and hands the answer, read into the request's
 * result class, to the listener on the main thread. A failed send or an unreadable answer gives
 * a result of the same class with the error set.
 */
public class NXToyRequestPostman {

    /**
     * Applied separately to connecting and to each read, so one slow request can take longer than
     * 15 seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private static NXToyRequestPostman instance;

    /**
     * The cached pool creates a thread per concurrent request and reuses idle ones. Daemon threads
     * do not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "NXToyRequestPostman");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever worker
     * produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized NXToyRequestPostman getInstance() {
        if (instance == null) {
            instance = new NXToyRequestPostman();
        }
        return instance;
    }

    /**
     * Returns at once. With a null listener the request still goes out, but its result is dropped.
     * Concurrent requests may complete in any order.
     */
    public void postRequest(final NXToyRequest request, final NXToyRequestListener listener) {
        executor.execute(() -> {
            final NXToyResult result = send(request);
            if (listener != null) {
                mainHandler.post(() -> listener.onComplete(result));
            }
        });
    }

    /**
     * Always returns a result and never throws for network or parse errors. A result built by
     * createErrorResult has its error fields set.
     */
    private NXToyResult send(NXToyRequest request) {
        String answer;
        try {
            answer = exchange(request);
        } catch (IOException e) {
            ToyLog.e("request failed: " + request.getHttpURL() + " " + e);
            return createErrorResult(request, NXToyErrorCode.NETWORK_ERROR, e.toString());
        }

        NXToyResult result;
        try {
            // Any RuntimeException here becomes INVALID_SERVER_RESPONSE, which includes Gson's
            // JsonParseException for text that is not JSON of the class.
            result = NXJsonUtil.fromObject(answer, request.getResultClass());
        } catch (RuntimeException e) {
            ToyLog.e("unreadable answer: " + request.getHttpURL() + " " + e);
            return createErrorResult(request, NXToyErrorCode.INVALID_SERVER_RESPONSE, e.toString());
        }
        // Gson returns null for an empty body, so an empty answer is reported as
        // INVALID_SERVER_RESPONSE.
        if (result == null) {
            return createErrorResult(request, NXToyErrorCode.INVALID_SERVER_RESPONSE, "empty answer");
        }
        // Tag 0 means the request set none, and any requestTag parsed from the answer is kept.
        if (request.getRequestTag() != 0) {
            result.requestTag = request.getRequestTag();
        }
        return result;
    }

    private String exchange(NXToyRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getHttpURL()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.getHttpMethod());
            for (Map.Entry<String, String> header : request.getMessageHeader().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getMessageBody();
            if (body != null) {
                connection.setDoOutput(true);
                // Sends a Content-Length header instead of chunked encoding; the body length must
                // match what is written.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(body);
                }
            }
            int status = connection.getResponseCode();
            // For status 400 and above, the error body is read, so a server's JSON error still
            // reaches the parser as a normal answer.
            InputStream inputStream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // With no body to read, the status becomes an IOException, which send reports as
            // NETWORK_ERROR.
            if (inputStream == null) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = inputStream) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, read);
                }
                // The answer is always decoded as UTF-8, whatever charset the response headers
                // name.
                return new String(answer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on both success and exception, so the connection is released whichever way the
            // method exits.
            connection.disconnect();
        }
    }

    /**
     * The request's result class needs an accessible no-argument constructor. Without one, the
     * listener gets a plain NXToyResult instead of the subclass.
     */
    private NXToyResult createErrorResult(NXToyRequest request, NXToyErrorCode errorCode, String detail) {
        NXToyResult result;
        try {
            result = request.getResultClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            result = new NXToyResult();
        }
        result.errorCode = errorCode.getCode();
        // errorText holds the enum name; a network failure gives errorCode 9001 and errorText
        // "NETWORK_ERROR".
        result.errorText = errorCode.name();
        result.errorDetail = detail;
        if (request.getRequestTag() != 0) {
            result.requestTag = request.getRequestTag();
        }
        return result;
    }
}
