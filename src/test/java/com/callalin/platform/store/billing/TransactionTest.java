package com.callalin.platform.store.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

    private static final String PREFIX = "Transaction: ";

    @Test
    public void filledTransactionCopiesPrintsAsJsonAndConvertsStates() throws Exception {
        // An empty transaction: the payload string is an empty object, the history its first state.
        Transaction empty = new Transaction(Transaction.State.Initialized);
        assertEquals("{}", empty.getServicePayloadString());
        assertEquals("[0]", json(empty).getJSONArray("stateTransitions").toString());

        // The billing code fills a transaction step by step.
        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setState(Transaction.State.VendorChecked)
                .setState(Transaction.State.Purchased)
                .setOriginalId("GPA.1").setUserId("user").setPayload("dev-payload").setQuantity(3)
                .setProductId("gems_100").setStampId("stamp").setStampToken("token")
                .setEncryptedUserId("encrypted").setConsumeToken("consume").setPurchaseData("{\"order\":1}")
                .setServicePayload(new JSONObject().put("world", "asia"))
                .setMeta(new JSONObject().put("store", "google"))
                .setStampParameters(new JSONObject().put("p", 1))
                .setInflowPath("shop").setInflowTransactionId("inflow").setProductType(Transaction.Type.Inapp)
                .setError(Constants.ErrorCode.UnknownError);

        assertEquals("{\"world\":\"asia\"}", transaction.getServicePayloadString());

        // It prints as JSON: every field but the transient payload and meta.
        JSONObject printed = json(transaction);
        assertEquals("[0,5,20]", printed.getJSONArray("stateTransitions").toString());
        assertEquals("Purchased", printed.getString("state"));
        // An error code becomes an Error.
        assertEquals("UnknownError", printed.getJSONObject("error").getString("errorCode"));
        assertEquals("Inapp", printed.getString("productType"));
        assertEquals(3, printed.getInt("quantity"));
        assertEquals(17, printed.length());
        assertTrue(!printed.has("servicePayload") && !printed.has("meta"));

        // The copy carries every field and the same history, without a repeated last state.
        Transaction copy = transaction.copy();
        assertEquals(transaction.toString(), copy.toString());
        assertSame(transaction.getServicePayload(), copy.getServicePayload());
        assertSame(transaction.getMeta(), copy.getMeta());
        assertEquals(transaction.getServicePayloadString(), copy.getServicePayloadString());

        // Only the history is the copy's own.
        copy.setState(Transaction.State.Verified);
        assertEquals("[0,5,20]", json(transaction).getJSONArray("stateTransitions").toString());
        assertEquals("[0,5,20,40]", json(copy).getJSONArray("stateTransitions").toString());
        assertEquals(Transaction.State.Purchased, transaction.getState());

        // State numbers convert back; gaps and unknown numbers become Initialized.
        assertEquals(Transaction.State.Purchased, Transaction.State.convertIntToState(20));
        assertEquals(Transaction.State.SimulateInitialized, Transaction.State.convertIntToState(1005));
        assertEquals(Transaction.State.Initialized, Transaction.State.convertIntToState(7));
    }

    private static JSONObject json(Transaction transaction) throws Exception {
        String text = transaction.toString();
        assertTrue(text, text.startsWith(PREFIX));
        return new JSONObject(text.substring(PREFIX.length()));
    }
}
