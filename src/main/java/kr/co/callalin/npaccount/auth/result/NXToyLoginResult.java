/*
 * Carries the outcome of a login request: the error code, text and detail kept by NXToyResult,
 * plus a ResultSet of account fields for the logged-in user. The constructors chain down to the
 * four-argument base constructor, which tags the result as a Login request unless a tag is passed
 * in.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyLoginResult extends NXToyResult {

    public static final int LOGIN_RESULT_TYPE_LOGIN = 0;    // 일반로그인
    public static final int LOGIN_RESULT_TYPE_LINK = 1;     // 이전 사용자 계정 연동 후 로그인
    public static final int LOGIN_RESULT_TYPE_CHANGE = 2;   // 이전 사용자 계정 전환 후 로그인

    public class ResultSet extends NXClassInfo {
        public long npSN;
        public String npToken;
        public String umKey;
        public String npaCode;
        public int isNewUser;
        public int withdrawExpiresIn; // 탈퇴관련
        /**
         * Holds one of the LOGIN_RESULT_TYPE_* values above.
         */
        public int loginResultType;
        public List<NXToyTerm> termsAgree;
    }

    public ResultSet result = new ResultSet();

    /**
     * Starts as error code 0 with empty text and detail.
     */
    public NXToyLoginResult() {
        this(0,"");
    }

    public NXToyLoginResult(int toyErrorCode, String toyErrorText) {
        this(toyErrorCode, toyErrorText, "");
    }

    public NXToyLoginResult(int toyErrorCode, String toyErrorText, String errorDetail) {
        super(toyErrorCode, toyErrorText, errorDetail, NXToyRequestTag.Login.getValue());
    }

    public NXToyLoginResult(int toyErrorCode, String toyErrorText, String errorDetail, int requestTag) {
        super(toyErrorCode, toyErrorText, errorDetail, requestTag);
    }
}
