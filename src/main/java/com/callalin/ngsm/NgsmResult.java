package com.callalin.ngsm;

/**
 * What Ngsm hands to its init and run listeners: a code (0 "already init", 1 "invalid parameters.",
 * 2 "init is not finish", else the native module's sub code) and a message.
 */
public class NgsmResult {
	public int code;
	public String message;

	public NgsmResult(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
