/*
 * Describes one billing transaction: its State, product id, per-order stamp id and token, a JSON
 * payload string and an error object. State ties each constant to an integer code; the
 * SerializedName labels make Gson write and read a state as that code in decimal text, and
 * getStateFromValue maps a code back to its constant.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXToyBillingTransaction extends NXClassInfo {

	// 트랜젝션 상태 정보
	public enum State {
		@SerializedName("0") Initialized(0),
		@SerializedName("2") PromotionInitialized(2),
		@SerializedName("3") RecoverInitailzed(3),
		@SerializedName("5") VendorChecked(5),
		@SerializedName("10") Issued(10),
		@SerializedName("15") VendorPurchased(15),
		@SerializedName("20") Purchased(20),
		@SerializedName("30") Consumed(30),
		@SerializedName("35") PaymentCompleted(35),
		@SerializedName("40") Verified(40),
		@SerializedName("50") Finished(50),
		@SerializedName("93") Canceled(93),
		@SerializedName("99") Failed(99),
		;
		private final int value;
		State(int value) { this.value = value; }
		/**
		 * A code without a case, such as 1, returns null, so callers must handle null.
		 */
		public static State getStateFromValue( int value )
		{
			switch( value )
			{
				case 0:
					return Initialized;
				case 2:
					return PromotionInitialized;
				case 3:
					return RecoverInitailzed;
				case 5:
					return VendorChecked;
				case 10:
					return Issued;
				case 15:
					return VendorPurchased;
				case 20:
					return Purchased;
				case 30:
					return Consumed;
				case 35:
					return PaymentCompleted;
				case 40:
					return Verified;
				case 50:
					return Finished;
				case 93:
					return Canceled;
				case 99:
					return Failed;
			}
			return null;
		}
		public int getValue(){ return value; }
	}

	/**
	 * A new transaction starts Initialized, with empty strings and an empty JSON object payload,
	 * so no field is null until it is overwritten.
	 */
	public State state 		= State.Initialized;
	public String productId = ""; 						// 상품 id
	public String stampId 	= ""; 						// 주문별로 발행되는 거래 id
	public String stampToken = ""; 						// id를 대채하는 hash 값
	public String servicePayload = "{}"; 				// 구매 상품 관련된 추가 정보
	public NXToyBillingTransactionError error =
			new NXToyBillingTransactionError(); 		// 에러 정보
}
