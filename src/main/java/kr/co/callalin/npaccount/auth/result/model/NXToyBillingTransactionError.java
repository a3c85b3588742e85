package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The error part of a billing transaction the server sends (NXToyBillingTransaction.error), read by
 * Gson. Named like the error fields of every result.
 */
public class NXToyBillingTransactionError extends NXClassInfo {
	public int errorCode = 0;
	public String errorText = "";
}
