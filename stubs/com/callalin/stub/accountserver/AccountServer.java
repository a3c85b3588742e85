/*
 * Serves the loopback HTTP endpoints from a table that loadTable reads before the server binds:
 * "answer" lines map names to error code and text, and "account" lines give id, hash, state and
 * npSN. Every context made by addJsonHandler logs the raw request first, then sends a POST with a
 * JSON object body, or a GET with a null body, to its handler. Anything else gets the
 * invalid_parameter answer. The reply is always HTTP 200, with the outcome only in errorCode. The
 * mailedCodes map links the handlers: signIn and mailCode store a six-digit code, and verifyCode
 * and resetPassword consume it. A state or answer name missing from the table makes answer throw
 * IllegalStateException.
 */
package com.callalin.stub.accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Stand-in for the account server (the SDK's sign-in and the Arena account API), which cannot be
 * had here. A plain HTTP server on 127.0.0.1 that takes JSON requests, checks what it is sent and
 * answers {errorCode, errorText, errorDetail, result} from an account table in a data file
 * (accounts.tsv beside this file): each account has an id, the SHA-512 hex of its password and a
 * state; the state selects the sign-in answer ("verify" also mails a code), and the Arena requests (codes, reset, change)
 * move an account back to "active". Codes it "mails" are kept for the reader of the mail
 * (getMailedCode). Other areas add their endpoints with addJsonHandler.
 *
 * Use: AccountServer server = AccountServer.start(); server.pointClientHere(); ... server.stop();
 */
public class AccountServer {

    public static final Path DEFAULT_TABLE = Paths.get("stubs/com/callalin/stub/accountserver/accounts.tsv");
    /** The setting NXPApplicationConfigManager reads for the account server's port. */
    public static final String PORT_SETTING = "account.port";

    private static final Pattern SHA512_HEX = Pattern.compile("[0-9a-f]{128}");
    private static final Pattern ID_FORMAT = Pattern.compile("[A-Za-z0-9._%+\\-]{3,64}(@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,})?");

    /** Answers a JSON request body (null for a GET) with the answer object to send as JSON. */
    public interface JsonHandler {
        Object answer(String method, JsonObject body);
    }

    private static class Answer {
        final int errorCode;
        final String errorText;

        Answer(int errorCode, String errorText) {
            this.errorCode = errorCode;
            this.errorText = errorText;
        }
    }

    /** One request as the server received it: its path, Content-Type header and body text. */
    public static class ReceivedRequest {
        public final String path;
        public final String contentType;
        public final String body;

        ReceivedRequest(String path, String contentType, String body) {
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static class Account {
        final long npSN;
        String passwordHash;
        String state;

        Account(String passwordHash, String state, long npSN) {
            this.passwordHash = passwordHash;
            this.state = state;
            this.npSN = npSN;
        }
    }

    private final HttpServer httpServer;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Answer> answers = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> mailedCodes = new ConcurrentHashMap<>();
    private final List<ReceivedRequest> receivedRequests = Collections.synchronizedList(new ArrayList<>());

    public static AccountServer start() throws IOException {
        return start(0, DEFAULT_TABLE);
    }

    /**
     * Starts on 127.0.0.1:port (0: any free port) with the table file.
     */
    public static AccountServer start(int port, Path table) throws IOException {
        AccountServer server = new AccountServer(port, table);
        server.httpServer.start();
        return server;
    }

    private AccountServer(int port, Path table) throws IOException {
        loadTable(table);
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        addJsonHandler("/sdk/signIn", (method, body) -> signIn(body));
        addJsonHandler("/arena/sendVerificationCode", (method, body) -> mailCode(body, false));
        addJsonHandler("/arena/sendEmailForUnprotectNUser", (method, body) -> mailCode(body, false));
        addJsonHandler("/arena/sendResetPasswordCode", (method, body) -> mailCode(body, true));
        addJsonHandler("/arena/verifyCode", (method, body) -> verifyCode(body));
        addJsonHandler("/arena/resetPassword", (method, body) -> resetPassword(body));
        addJsonHandler("/arena/changePassword", (method, body) -> changePassword(body));
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /**
     * Points the client's settings at this server (the system property NXPApplicationConfigManager
     * reads before its settings file).
     */
    public void pointClientHere() {
        System.setProperty(PORT_SETTING, String.valueOf(getPort()));
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** The last code mailed to the address, or null. */
    public String getMailedCode(String email) {
        return mailedCodes.get(email);
    }

    /** Every request received, in order, as it came. */
    public List<ReceivedRequest> getReceivedRequests() {
        return new ArrayList<>(receivedRequests);
    }

    /**
     * Answers POST (JSON body, Content-Type application/json) and GET requests to path.
     */
    public void addJsonHandler(String path, JsonHandler handler) {
        httpServer.createContext(path, exchange -> {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String bodyText;
            try (InputStream in = exchange.getRequestBody()) {
                bodyText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            receivedRequests.add(new ReceivedRequest(exchange.getRequestURI().getPath(), contentType, bodyText));
            Object answer;
            String method = exchange.getRequestMethod();
            if ("POST".equals(method)) {
                JsonObject body = readJsonBody(contentType, bodyText);
                answer = (body == null) ? answer("invalid_parameter", null) : handler.answer(method, body);
            } else if ("GET".equals(method)) {
                answer = handler.answer(method, null);
            } else {
                answer = answer("invalid_parameter", null);
            }
            send(exchange, gson.toJson(answer));
        });
    }

    /** The answer named in the table's answer lines, with a result object (or none). */
    public Map<String, Object> answer(String name, Object result) {
        Answer answer = answers.get(name);
        if (answer == null) {
            throw new IllegalStateException("no answer line for " + name);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("errorCode", answer.errorCode);
        map.put("errorText", answer.errorText);
        map.put("errorDetail", "");
        if (result != null) {
            map.put("result", result);
        }
        return map;
    }

    private Object signIn(JsonObject body) {
        String id = text(body, "id");
        String password = text(body, "password");
        if (id == null || password == null || text(body, "uuid") == null || text(body, "uuid2") == null
                || text(body, "npsn") == null || !body.has("loginType") || !SHA512_HEX.matcher(password).matches()) {
            return answer("invalid_parameter", null);
        }
        if (!ID_FORMAT.matcher(id).matches()) {
            return answer("invalid_id_format", null);
        }
        Account account = accounts.get(id);
        if (account == null) {
            return answer("not_available_id", null);
        }
        if (!account.passwordHash.equals(password)) {
            return answer("wrong_password", null);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("npSN", account.npSN);
        if ("active".equals(account.state)) {
            result.put("npToken", randomHex(32));
            result.put("umKey", "um-" + account.npSN);
            result.put("isNewUser", 0);
            result.put("loginResultType", 0);
        }
        if ("verify".equals(account.state)) {
            mailNewCode(id);
        }
        return answer(account.state, result);
    }

    /**
     * Mails a new code to an account's address: for verification, reactivation or, with
     * checkFormat, a forgotten password (an id that is no address is then refused by format).
     */
    private Object mailCode(JsonObject body, boolean checkFormat) {
        String email = text(body, "email");
        if (email == null || text(body, "locale") == null) {
            return answer("invalid_parameter", null);
        }
        if (checkFormat && !ID_FORMAT.matcher(email).matches()) {
            return answer("invalid_id_format", null);
        }
        if (!accounts.containsKey(email)) {
            return answer("not_available_id", null);
        }
        mailNewCode(email);
        return answer("ok", null);
    }

    private void mailNewCode(String email) {
        mailedCodes.put(email, String.format("%06d", random.nextInt(1000000)));
    }

    private Object verifyCode(JsonObject body) {
        String email = text(body, "email");
        String code = text(body, "code");
        if (email == null || code == null) {
            return answer("invalid_parameter", null);
        }
        Account account = accounts.get(email);
        if (account == null) {
            return answer("not_available_id", null);
        }
        if (!code.equals(mailedCodes.get(email))) {
            return answer("invalid_code", null);
        }
        mailedCodes.remove(email);
        account.state = "active";
        return answer("ok", null);
    }

    private Object resetPassword(JsonObject body) {
        String email = text(body, "email");
        String code = text(body, "code");
        String password = text(body, "password");
        if (email == null || code == null || password == null || !SHA512_HEX.matcher(password).matches()) {
            return answer("invalid_parameter", null);
        }
        Account account = accounts.get(email);
        if (account == null) {
            return answer("not_available_id", null);
        }
        if (!code.equals(mailedCodes.get(email))) {
            return answer("invalid_code", null);
        }
        if (account.passwordHash.equals(password)) {
            return answer("invalid_password", null);
        }
        mailedCodes.remove(email);
        account.passwordHash = password;
        account.state = "active";
        return answer("ok", null);
    }

    private Object changePassword(JsonObject body) {
        String email = text(body, "email");
        String currentPassword = text(body, "currentPassword");
        String newPassword = text(body, "newPassword");
        if (email == null || currentPassword == null || newPassword == null
                || !SHA512_HEX.matcher(currentPassword).matches() || !SHA512_HEX.matcher(newPassword).matches()) {
            return answer("invalid_parameter", null);
        }
        Account account = accounts.get(email);
        if (account == null) {
            return answer("not_available_id", null);
        }
        if (!account.passwordHash.equals(currentPassword)) {
            return answer("wrong_password", null);
        }
        if (account.passwordHash.equals(newPassword)) {
            return answer("invalid_password", null);
        }
        account.passwordHash = newPassword;
        account.state = "active";
        return answer("ok", null);
    }

    private void loadTable(Path table) throws IOException {
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t", -1);
            if ("answer".equals(fields[0])) {
                answers.put(fields[1], new Answer(Integer.parseInt(fields[2]), fields[3]));
            } else if ("account".equals(fields[0])) {
                accounts.put(fields[1], new Account(fields[2], fields[3], Long.parseLong(fields[4])));
            }
        }
    }

    private JsonObject readJsonBody(String contentType, String bodyText) {
        if (contentType == null || !contentType.startsWith("application/json")) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(bodyText);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject body, String name) {
        JsonElement element = body.get(name);
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        String value = element.getAsString();
        return value.isEmpty() ? null : value;
    }

    private String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private void send(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
