/*
 * Checks that a mailbox request addresses the local AccountServer under "/mailbox", declares JSON
 * and serializes its body in map order. It then sends the request through NXToyRequestPostman and
 * confirms that exactly one matching request arrived. Each test starts its own server and
 * afterwards stops it and removes the port setting, so nothing leaks into other tests.
 */
package com.callalin.core.requestpostman.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.stub.accountserver.AccountServer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXToyMailboxRequestTest {

    private static final String MAIL_LIST_PATH = NXToyMailboxRequest.MAILBOX_API_PATH + "mails";

    /** A mailbox request as the SDK's mailbox features build one. */
    static class MailListRequest extends NXToyMailboxRequest {
        MailListRequest(Map<String, Object> body) {
            setPath(MAIL_LIST_PATH);
            setMessageBody(body);
        }
    }

    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountServer.start();
        server.pointClientHere();
        // Any request to the mail list path is answered with "ok" and no data.
        server.addJsonHandler("/mailbox" + MAIL_LIST_PATH, (method, body) -> server.answer("ok", null));
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so later tests do not reuse this server's port.
        System.clearProperty(AccountServer.PORT_SETTING);
    }

    @Test
    public void mailboxRequestGoesToTheMailboxServerAsJson() throws Exception {
        // LinkedHashMap fixes key order so the body can be compared with one exact JSON string.
        Map<String, Object> body = new LinkedHashMap<>();
        // A value beyond the int range, expected to appear as a plain JSON number.
        body.put("npSN", 1234567890123L);
        body.put("locale", "en_US");
        body.put("tags", Arrays.asList("gift", "notice"));
        String json = "{\"npSN\":1234567890123,\"locale\":\"en_US\",\"tags\":[\"gift\",\"notice\"]}";

        MailListRequest request = new MailListRequest(body);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/mailbox" + MAIL_LIST_PATH, request.getHttpURL());
        assertEquals("application/json", request.getMessageHeader().get("Content-Type"));
        assertEquals(json, new String(request.getMessageBody(), StandardCharsets.UTF_8));

        // The array slot lets the lambda store the result.
        NXToyResult[] answer = new NXToyResult[1];
        NXToyRequestPostman.getInstance().postRequest(request, result -> answer[0] = result);
        // Polls up to 200 times at 25 ms, about 5 s, idling the main looper each round so the
        // result callback can run.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer[0]);
        assertEquals(0, answer[0].errorCode);

        List<AccountServer.ReceivedRequest> received = server.getReceivedRequests();
        // Exactly one request: the postman is expected to send no duplicate.
        assertEquals(1, received.size());
        assertEquals("/mailbox" + MAIL_LIST_PATH, received.get(0).path);
        assertEquals("application/json", received.get(0).contentType);
        assertEquals(json, received.get(0).body);
    }
}
