package com.callalin.core.session.model;

/**
 * One term of service in a sign-in answer (NXToyLoginResult.ResultSet.termsAgree), read by Gson.
 */
public class NXToyTerm {
}
