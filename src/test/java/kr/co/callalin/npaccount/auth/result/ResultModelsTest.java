/*
 * Reads server JSON through NXJsonUtil into four result models and writes it back. It checks both
 * the parsed field values and that serializing gives back the exact input string, so field order
 * and number formats must stay as the server sends them. It also covers enum value lookups, and
 * the request tag a result type fills in when the JSON has none.
 */
package kr.co.callalin.npaccount.auth.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultModelsTest {

    @Test
    public void modelsReadTheServersJsonAndWriteItBack() {
        // A billing transaction: the state travels as its number in a string.
        String billingJson = "{\"state\":\"20\",\"productId\":\"gems_100\",\"stampId\":\"stamp\","
                + "\"stampToken\":\"token\",\"servicePayload\":\"{\\\"world\\\":\\\"asia\\\"}\","
                + "\"error\":{\"errorCode\":4,\"errorText\":\"verify\"}}";
        // The state arrives as the string "20" and maps to Purchased.
        NXToyBillingTransaction billing = NXJsonUtil.fromObject(billingJson, NXToyBillingTransaction.class);
        assertEquals(NXToyBillingTransaction.State.Purchased, billing.state);
        // servicePayload stays a string of JSON and is not parsed.
        assertEquals("{\"world\":\"asia\"}", billing.servicePayload);
        assertEquals(4, billing.error.errorCode);
        // Exact string equality: the writer must give the fields in the same order and write the
        // state back as "20".
        assertEquals(billingJson, NXJsonUtil.toJsonString(billing));
        // An enum is written as its number in quotes.
        assertEquals("\"93\"", NXJsonUtil.toJsonString(NXToyBillingTransaction.State.Canceled));
        // An unknown state number gives null rather than an exception.
        assertNull(NXJsonUtil.fromObject("{\"state\":\"7\"}", NXToyBillingTransaction.class).state);
        assertEquals(NXToyBillingTransaction.State.RecoverInitailzed,
                NXToyBillingTransaction.State.getStateFromValue(3));
        // Value 3 maps to a constant, value 1 to none, so the lookup works only on defined values.
        assertNull(NXToyBillingTransaction.State.getStateFromValue(1));

        // A policy: the toast flags are numbers, 1 reads as true; toString is its JSON.
        String policyJson = "{\"agreeToast\":\"Agreed\",\"disagreeToast\":\"Declined\",\"isAgreeToast\":1,"
                + "\"isDisagreeToast\":0,\"status\":1,\"termsList\":[{},{}],\"title\":\"Terms\",\"type\":2}";
        NXPPolicy policy = NXJsonUtil.fromObject(policyJson, NXPPolicy.class);
        // Only 1 counts as true: 0 and 2 both read as false.
        assertTrue(policy.getIsAgreeToast());
        assertFalse(policy.getIsDisagreeToast());
        assertFalse(NXJsonUtil.fromObject("{\"isAgreeToast\":2}", NXPPolicy.class).getIsAgreeToast());
        assertEquals(2, policy.getTermsList().size());
        // toString gives exactly the input JSON, the same fields in the same order.
        assertEquals(policyJson, policy.toString());

        // A sign-in answer: the result set, then the error fields; the tag says Login.
        String loginJson = "{\"result\":{\"npSN\":1234567890123,\"npToken\":\"np-token\",\"umKey\":\"um\","
                + "\"npaCode\":\"npa\",\"isNewUser\":1,\"withdrawExpiresIn\":0,\"loginResultType\":2,"
                + "\"termsAgree\":[{}]},\"errorCode\":0,\"errorText\":\"\",\"errorDetail\":\"\",\"requestTag\":"
                + NXToyRequestTag.Login.getValue() + "}";
        NXToyLoginResult login = NXJsonUtil.fromObject(loginJson, NXToyLoginResult.class);
        // npSN is past the int range, so it must be read as a long.
        assertEquals(1234567890123L, login.result.npSN);
        // loginResultType 2 is LOGIN_RESULT_TYPE_CHANGE.
        assertEquals(NXToyLoginResult.LOGIN_RESULT_TYPE_CHANGE, login.result.loginResultType);
        assertEquals(1, login.result.termsAgree.size());
        assertEquals(loginJson, NXJsonUtil.toJsonString(login));
        // The input has no requestTag, yet the output carries the Login tag, so the model supplies
        // it itself.
        assertEquals(loginJson, NXJsonUtil.toJsonString(NXJsonUtil.fromObject(
                loginJson.replace(",\"requestTag\":" + NXToyRequestTag.Login.getValue(), ""), NXToyLoginResult.class)));

        // The security info answer, tagged GetUserSecurityInfo when the server sends no tag.
        String securityJson = "{\"result\":{\"securityId\":\"sec\",\"securityState\":3},\"errorCode\":0,"
                + "\"errorText\":\"\",\"errorDetail\":\"\",\"requestTag\":"
                + NXToyRequestTag.GetUserSecurityInfo.getValue() + "}";
        // Parsed from JSON with its tag removed; the written JSON below still ends with the
        // GetUserSecurityInfo tag.
        NXToyGetUserSecurityInfoResult security = NXJsonUtil.fromObject(
                securityJson.replace(",\"requestTag\":" + NXToyRequestTag.GetUserSecurityInfo.getValue(), ""),
                NXToyGetUserSecurityInfoResult.class);
        assertEquals("sec", security.result.securityId);
        assertEquals(3, security.result.securityState);
        assertEquals(securityJson, NXJsonUtil.toJsonString(security));
    }
}
