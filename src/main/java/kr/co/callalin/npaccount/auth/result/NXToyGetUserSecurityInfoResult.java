/*
 * Holds the outcome of a GetUserSecurityInfo request. Every constructor funnels into NXToyResult
 * with that request's tag value, and the nested ResultSet carries a security id and a numeric
 * state.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGetUserSecurityInfoResult extends NXToyResult {

    public NXToyGetUserSecurityInfoResult() {

        // The no-argument form uses code 0 with an empty message and detail.
        this(0, "", "");
    }

    public NXToyGetUserSecurityInfoResult(int code, String message) {

        this(code, message, "");
    }

    public NXToyGetUserSecurityInfoResult(int code, String message, String detail) {

        super(code, message, detail, NXToyRequestTag.GetUserSecurityInfo.getValue());
    }

    public class   ResultSet extends NXClassInfo {
        public String securityId;
        public int     securityState;

        public   ResultSet() {
        }
    }

    /**
     * Created when the result is constructed, so result is never null until reassigned.
     */
    public   ResultSet   result = new   ResultSet();
}
