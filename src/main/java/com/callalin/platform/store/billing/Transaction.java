package com.callalin.platform.store.billing;

import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * NXStore에서 처리하는 결제 정보를 담은 클래스입니다.
 */
public class Transaction {
    /**
     * Setters are package-private, so only code in this package changes a transaction. Other
     * callers read it through the public getters.
     */
    private String originalId;
    private String userId;
    private String payload;

    private int quantity;
    private String productId;
    private String stampId;
    private String stampToken;

    private Error error;
    private State state;
    private ArrayList<Integer> stateTransitions;

    private String encryptedUserId;

    private String consumeToken;
    private String purchaseData;

    private transient JSONObject servicePayload;
    private transient JSONObject meta;
    private JSONObject stampParameters;

    private String inflowPath;
    private String inflowTransactionId;
    private Type productType;

    /**
     * Passing null through the three setters leaves meta, servicePayload and stampParameters as
     * empty objects, never null, from construction onward.
     */
    Transaction(State state) {
        this.setMeta(null);
        this.setServicePayload(null);
        this.setStampParameters(null);

        this.setState(state);
    }

    /// PublicAPI
    /**
     * JSONString 형식의 service payload를 가져옵니다.
     *
     * @return JSONString 형식의 service payload
     */
    public String getServicePayloadString() {
        // servicePayload is only written by setServicePayload, which replaces null with an empty
        // object, or by copy from another instance. So this returns "{}" when no payload was set
        // rather than throwing.
        return this.servicePayload.toString();
    }

    /// Internal
    /**
     * Transaction State를 변경하고 State 전환 이력에 추가합니다.
     *
     * @param state  변경할 State
     * @return 결제 트랜잭션
     */
    Transaction setState(State state) {
        // Every call appends to the history, even when the state does not change, so the list
        // records each call in order rather than each distinct state. A null state throws at
        // getValue after the field has already been assigned.
        this.state = state;
        // The list is created lazily because the constructor's first setState call happens before
        // anything else has set it.
        if (stateTransitions == null) {
            stateTransitions = new ArrayList<>();
        }
        this.stateTransitions.add(state.getValue());

        return this;
    }


    /**
     * Overload of setError(Error). It builds the Error from a code and replaces any earlier error.
     */
    Transaction setError(Constants.ErrorCode errorCode) {
        error = Error.createError(errorCode);
        return this;
    }


    /**
     * NXStore에서 사용하는 meta값을 설정합니다.
     *
     * @param meta 설정할 메타값
     * @return 결제 트랜잭션
     */
    Transaction setMeta(JSONObject meta) {
        this.meta = meta;

        // null이 되지 않도록 빈 객체로 대체한다.
        if (meta == null) {
            this.meta = new JSONObject();
        }

        return this;
    }

    /**
     * 서버와 구매에서 공통으로 사용하는 파라미터를 설정합니다.
     *
     * @param servicePayload 설정할 payloadDictionary
     * @return 결제 트랜잭션
     */
    Transaction setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        if (servicePayload == null) {
            this.servicePayload = new JSONObject();
        }

        return this;
    }

    Transaction setStampParameters(JSONObject stampParameters) {
        this.stampParameters = stampParameters;
        if (stampParameters == null) {
            this.stampParameters = new JSONObject();
        }

        return this;
    }

    @Override
    public String toString() {
        return "Transaction: " + NXJsonUtil.toJsonString(this);
    }

    /**
     * The copy starts in the same current state and carries every field across.
     */
    public Transaction copy() {
        Transaction transaction = new Transaction(this.state);
        transaction.quantity = this.quantity;
        transaction.productId = this.productId;
        transaction.stampId = this.stampId;
        transaction.stampToken = this.stampToken;
        transaction.userId = this.userId;
        // The meta, servicePayload, stampParameters and error references are shared, not
        // duplicated. A change to one of these JSON objects through either transaction shows up in
        // both. Only the transition history is independent.
        transaction.meta = this.meta;
        transaction.servicePayload = this.servicePayload;
        transaction.purchaseData = this.purchaseData;
        transaction.error = this.error;
        transaction.payload = this.payload;
        // The constructor already logged this.state into a fresh list. Replacing that list with a
        // copy of the source history keeps the copy from getting a duplicate last entry. For
        // example, [0, 5, 20] stays [0, 5, 20] rather than becoming [0, 5, 20, 20].
        transaction.stateTransitions = new ArrayList<>(this.stateTransitions);

        transaction.stampParameters = this.stampParameters;
        transaction.encryptedUserId = this.encryptedUserId;
        transaction.consumeToken = this.consumeToken;
        transaction.originalId = this.originalId;
        transaction.productType = this.productType;
        transaction.inflowPath = this.inflowPath;
        transaction.inflowTransactionId = this.inflowTransactionId;

        return transaction;
    }

    /// GETTERS
    /**
     * 소모 토큰값을 가져옵니다.
     *
     * @return 소모 토큰
     */
    public String getConsumeToken() {
        return consumeToken;
    }

    /**
     * 암호화된 유저 ID를 가져옵니다.
     *
     * @return 유저 ID
     */
    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    /**
     * 에러 값을 가져옵니다.
     *
     * @return error 에러
     */
    public Error getError() {
        return error;
    }

    /**
     * 인입 경로를 가져옵니다.
     *
     * @return 인입 경로
     */
    public String getInflowPath() {
        return inflowPath;
    }

    /**
     * 인입 트랜잭션 ID를 가져옵니다.
     *
     * @return 인입 트랜잭션 ID
     */
    public String getInflowTransactionId() {
        return inflowTransactionId;
    }

    /**
     * NXStore에서 사용하는 meta값을 가져옵니다.
     *
     * @return meta
     */
    public JSONObject getMeta() {
        // This returns the live object, not a snapshot. Edits made by the caller change this
        // transaction and any copies sharing it.
        return meta;
    }

    /**
     * 원 트랜잭션 ID를 가져옵니다.
     *
     * @return 원 트랜잭션 ID
     */
    public String getOriginalId() {
        return originalId;
    }

    /**
     * payload를 가져옵니다.
     *
     * @return payload
     */
    public String getPayload() {
        return payload;
    }

    /**
     * 상품 ID를 가져옵니다.
     *
     * @return 상품 식별자
    */
    public String getProductId() {
        return productId;
    }

    /**
     * 상품 유형을 가져옵니다. (Inapp, Subscription)
     *
     * @return Type 상품 유형
    */
    public Type getProductType() {
        return productType;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * 상품의 수량을 가져옵니다.
     *
     * @return 수량
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * service payload를 가져옵니다.
     *
     * @return service payload(JSONObject 형식)
     */
    public JSONObject getServicePayload() {
        // This is the same live object that getServicePayloadString serializes.
        return servicePayload;
    }

    /**
     * 스탬프 ID를 가져옵니다.
     *
     * @return 스탬프 ID
     */
    public String getStampId() {
        return stampId;
    }

    /**
     * 스탬프 파라미터를 가져옵니다.
     *
     * @return 파라미터
     */
    public JSONObject getStampParameters() {
        return stampParameters;
    }

    /**
     * 스탬프 토큰을 가져옵니다.
     *
     * @return 토큰
     */
    public String getStampToken() {
        return stampToken;
    }

    /**
     * 현재 트랜젝션 상태를 가져옵니다.
     *
     * @return 상태
     */
    public State getState() { return state; }

    /**
     * 유저 ID를 가져옵니다.
     *
     * @return 유저 ID
     */
    public String getUserId() {
        return userId;
    }

    /// SETTERS
    Transaction setConsumeToken(String consumeToken) {
        this.consumeToken = consumeToken;
        return this;
    }

    Transaction setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
        return this;
    }

    Transaction setError(Error error) {
        this.error = error;
        return this;
    }

    Transaction setInflowPath(String inflowPath) {
        this.inflowPath = inflowPath;
        return this;
    }

    Transaction setInflowTransactionId(String inflowTransactionId) {
        this.inflowTransactionId = inflowTransactionId;
        return this;
    }

    Transaction setOriginalId(String originalId) {
        this.originalId = originalId;
        return this;
    }

    Transaction setPayload(String payload) {
        this.payload = payload;
        return this;
    }

    Transaction setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    Transaction setProductType(Type productType) {
        this.productType = productType;
        return this;
    }

    Transaction setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    Transaction setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    Transaction setStampId(String stampId) {
        this.stampId = stampId;
        return this;
    }

    Transaction setStampToken(String stampToken) {
        this.stampToken = stampToken;
        return this;
    }

    Transaction setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * 결제 트랜젝션 상태 값
     */
    public enum State {
        /// <summary>
        /// 초기화, 모든준비는 완료되었거나 실행중, 결제 시작이 눌려져있음
        /// </summary>
        Initialized(0),
        /// <summary>
        /// 중단된 트랜젝션으로부터 초기화 되었음, 결제 시작이 눌려져있지 않음
        /// </summary>
        RecoverInitialized(1),
        /// <summary>
        /// 결제정보 확인이 끝난 상태임, 결제 시작이 눌려져있지 않음
        /// </summary>
        VendorChecked(5),
        /// <summary>
        /// 아직 발급이 완료되지 않았으나, 개수 확인은 끝난 상태임, 결제 시작이 눌려져있지 않음
        /// </summary>
        QuantityChecked(9),
        /// <summary>
        /// 이미 발급이 완료되어있음을 확인함, 결제 시작이 눌려져있지 않음
        /// </summary>
        Issued(10),
        /// <summary>
        /// Vendor 결제창 초기화중임, 결제 시작이 눌려져있지 않음 에러 시 Initialized로 되돌아감
        /// </summary>
        VendorPurchased(15),
        /// <summary>
        /// Vendor 결제후임, 결제 시작이 눌려져있지 않음, 결제완료가 되지 않음
        /// </summary>
        Purchased(20),
        /// <summary>
        /// 모든 처리가 완료되었으나 영수증검증에 실패한 상태
        /// </summary>
        PaymentCompleted(35),
        /// <summary>
        /// Vendor 결제 끝, 모든 처리가 완료됨
        /// </summary>
        Verified(40),
        /// <summary>
        /// Vendor에 소비까지 끝난 후임
        /// </summary>
        Finished(50),
        /// <summary>
        /// 실패상태, Recover 필요
        /// </summary>
        Failed(99),

        /// <summary>
        /// 시뮬레이션 전용 INITIALIZED
        /// </summary>
        SimulateInitialized(1005);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Values have gaps (0, 1, 5, 9, 10, ...), so this searches instead of indexing into
         * values(). An unknown number such as 7 quietly maps to Initialized rather than failing.
         */
        static public State convertIntToState(int value) {
            for (State s : State.values()) {
                if (s.getValue() == value) {
                    return s;
                }
            }
            return Initialized;
        }
    }

    /**
     * 상품 유형
     */
    public enum Type {
        /// <summary>
        /// 인앱 상품
        /// </summary>
        Inapp,
        /// <summary>
        /// 정기결제 상품
        /// </summary>
        Subscription
    }
}
