package com.tnkfactory.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.HashMap;
import java.util.Map;

public class AdItem extends AdBase implements Parcelable {
	
	// 생성자
	AdItem() {
		appId = 0;
		createdMillis = System.currentTimeMillis();
	}

	public AdItem(ValueObject vo) {
		parse(vo);
		// createdMillis is set after parse, so it records when this object was built, not when the
		// data was made.
		createdMillis = System.currentTimeMillis();
	}
	
	/**
	 * 캠페인 개수를 리턴한다.
	 * 
	 * @return 캠페인의 개수
	 */
	public int getCampaignCount() {
		return campaignItems.size();
	}
	
	/**
	 * 캠페인 아이템을 리턴한다.
	 * 
	 * @param index 캠페인 인덱스
	 * @return 캠페인
	 */
	public AdCampaignItem getCampaignItem(int index) {
		return campaignItems.get(index);
	}
	
	/**
	 * 앱 아이디를 리턴한다.
	 * 
	 * @return 앱 아이디
	 */
	public long getAppId() {
		return appId;
	}
	
	/**
	 * 데이터를 map으로 리턴한다.
	 * 
	 * @return 데이터 map
	 */
	public Map getData() {
		Map item = new HashMap();
		item.put("app_id", appId);
		item.put("app_nm", appName);
		item.put("corp_desc", corpDescription);		
		item.put("os_type", osType);
		item.put("app_pkg", appPackage);
		item.put("updt_dt", updateMillis);
		item.put("badge_tag", badgeType);
		item.put("no_inst", noInstall);
		item.put("fad_url", featureImageUrl);
		item.put("img_dt", imageUpdateMillis);
		item.put("vdo_url", videoUrl);
		item.put("free_yn", freeFlag);
		item.put("tr_type", trType);
		item.put("ad_type", adType);
		// Type 2 stores only cpc_type; every other type reads campaign item 0, so it needs at
		// least one campaign item.
		if (adType == 2) {
			item.put("cpc_type", getActionType());
		} else {
			item.put("actn_id", getActionType());
			item.put("pnt_unit", getPointUnit());
			item.put("pnt_amt", getPointAmount());
			item.put("actn_desc", campaignItems.get(0).actionDescription);
			item.put("user_desc", campaignItems.get(0).userDescription);
		}
		item.put("weight", weight);
		return item;
	}
	
	public void gotoMarket(Context context, ViewGroup parentView) {
		// For ad type 1 the returned transaction id is saved; other types open the market without
		// recording anything.
		if (this.adType == 1) {
			String trId = null;
			// The parent view is used only when showInParent is exactly "Y"; any other value,
			// including null, opens without it.
			if (!"Y".equals(showInParent)) {
				trId = openMarket(context, null);
			} else {
				trId = openMarket(context, parentView);
			}
			if (trId != null) {
				// 클릭 기록을 저장한다.
				SharedPreferences.Editor editor = context.getSharedPreferences("__tnk_ad__", Context.MODE_PRIVATE).edit();
				editor.putString("0__tnk_payed_app_" + appId, trId);
				// The package-to-app mapping is stored only for action type 0, the same type
				// hasJoinedForInstall checks.
				if (getActionType() == 0) {
					editor.putLong("__tnk_pkg_" + appPackage, appId);
				}
				// commit writes synchronously, so the click record is saved before the ad view is
				// removed.
				editor.commit();
			}
		} else {
			if (!"Y".equals(showInParent)) {
				openMarket(context, null);
			} else {
				openMarket(context, parentView);
			}
		}

		// An AdViewGroup parent is removed after the market opens, whichever ad type was handled.
		if (parentView != null && parentView instanceof AdViewGroup) {
			((AdViewGroup) parentView).removeFromParent();
		}
	}
	
	public int requestInfo(Context context) {
		// Without a position, the request is sent for position 0.
		return super.sendInfoRequest(context, 0);
	}
	
	public int requestInfo(Context context, int position) {
		return super.sendInfoRequest(context, position);
	}
	
	public int requestPromotionUrl(Context context) {
		return super.sendPromotionUrlRequest(context);
	}
	
	public int requestJoin(Context context) {
		return super.sendJoinRequest(context);
	}

	public int requestRewardForVideoView(Context context) {
		return super.sendVideoRewardRequest(context);
	}
	
	public int requestRewardForInstall(Context context) {
		return super.sendInstallRewardRequest(context);
	}

	/**
	 * 비디오 광고의 광고 주소를 리턴한다. 
	 * 
	 * @return 비디오 광고의 주소
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * 특집 광고 이미지의 이미지 주소를 리턴한다.
	 * 
	 * @return 특집 광고 이미지 주소
	 */
	public String getFeatureImageUrl() {
		return featureImageUrl;
	}
	
	/**
	 * 특집 광고 이미지를 로딩한다.
	 * 
	 * @param context context
	 * @return 특집 광고 이미지
	 */
	public Bitmap loadFeaturedImage(Context context) {
		// With no feature image URL, null is returned without calling the image loader.
		if (featureImageUrl == null) {
			return null;
		}
		return ImageLoader.loadImage(context, featureImageUrl, imageUpdateMillis);
	}		

	/**
	 * 아이콘 이미지를 리턴한다.
	 * 
	 * @param context context
	 * @return 아이콘 이미지
	 */
	public Bitmap getIconImage(Context context) {
		// An app id of 0 has no icon, so no load is attempted.
		if (appId == 0) {
			return null;
		}
		return loadIcon(context);
	}
	
	/**
	 * 앱의 이름을 리턴한다.
	 * 
	 * @return 앱의 이름
	 */
	public String getTitle() {
		return appName;
	}
	
	/**
	 * 앱의 설명을 리턴한다.
	 * 
	 * @return 앱의 설명
	 */
	public String getSubtitle() {
		return corpDescription;
	}	
	
	/**
	 * gp 버튼에 들어가는 text를 리턴한다.
	 * 
	 * @return gp 버튼에 들어가는 text
	 */
	public String getActionText(Context context) {
		return getActionText(context, 0);
	}
	/**
	 * gp 버튼에 들어가는 text를 리턴한다.
	 * 
	 * @return gp 버튼에 들어가는 text
	 */
	public String getActionText(Context context, int idx) {
		return getCampaignItem(idx).buildActionText(context);
	}

	/**
	 * action type을 리턴한다.
	 * 
	 * @return action type
	 */
	public int getActionType() {
		// Like the other no-index getters, this reads campaign item 0 and needs at least one
		// campaign item.
		return getActionType(0);
	}
	
	public int getActionType(int idx) {
		return campaignItems.get(idx).actionType;
	}
	
	/**
	 * 앱의 상세 설명을 리턴한다.
	 * 
	 * @return 앱의 상세 설명
	 */
	public String getAppDescription() {
		return appDescription;
	}
	
	/**
	 * 광고의 포인트 단위를 리턴한다.
	 * 
	 * @return 포인트 단위
	 */
	public String getPointUnit() {
		return campaignItems.get(0).pointUnit;
	}
	
	/**
	 * 광고를 실행해서 지급 받을 수 있는 리워드 포인트를 리턴한다.
	 * 
	 * @return 리워드 포인트
	 */
	public long getPointAmount() {
		return getPointAmount(0);
	}
	
	public long getPointAmount(int idx) {
		return campaignItems.get(idx).pointAmount;
	}
	
	public String getExtraDescription() {
		return extraDescription;
	}
	
	/**
	 * 광고 업데이트 시간을 리턴한다.
	 * 
	 * @return 광고의 업데이트 시간 (millisec)
	 */
	public long getUpdateMillis() {
		return updateMillis;
	}
	
	/**
	 * 광고 이미지의 업데이트 시간을 리턴한다.
	 * 
	 * @return 광고 이미지의 업데이트 시간 (millisec)
	 */
	public long getImageUpdateMillis() {
		return imageUpdateMillis;
	}

	/**
	 * 앱의 패키지명을 리턴한다.
	 * 
	 * @return 패키지명
	 */
	public String getAppPackage() {
		return appPackage;
	}

	/**
	 * 뱃지 정보를 리턴한다.
	 * 
	 * @return 뱃지 타입 
	 */
	public int getBadgeType() {
		return badgeType;
	}

	/**
	 * 해당 앱이 기기에 설치되어 있는지의 여부를 리턴한다.
	 * 
	 * @param context context
	 * @return true: 설치 완료 false: 설치 미완료
	 */
	public boolean isInstalled(Context context) {
		if (appPackage == null) {
			return false;
		}

		// A "W" os type never reports as installed, without checking the package.
		if ("W".equals(osType)) {
			return false;
		}
		return InstallChecker.isPackageInstalled(context, appPackage);
	}

	/**
	 * 무료 컨텐츠인지 여부를 리턴한다.
	 */
	public boolean isFreeContents() {
		return "Y".equals(freeFlag);
	}

	/**
	 * 설치형 광고에 이미 참여했는지 여부를 리턴한다.
	 * 
	 * @param context context
	 * @return 참여 여부
	 */
	public boolean hasJoinedForInstall(Context context) {
		String trId = JoinStore.getTrId(context, appId);
		// Only action type 0 counts as joined; any other type returns false even when a
		// transaction id is stored.
		if (getActionType() == 0) {
			return trId != null;
		}
		return false;
	}

	/**
	 * 최신 유효 클릭 여부를 리턴한다.<br>
	 * 광고에 대해 유효 클릭이 발생하면 Shared Preference에 클릭 시간이 기록된다. 기록된 시간부터
	 * 지정된 시간 까지만 유효 클릭으로 인정된다.
	 * 
	 * @param context context
	 * @return 최신 유효여부
	 */
	public boolean hasValidClick(Context context) {
		long time = context.getSharedPreferences("__tnk_ad__", Context.MODE_PRIVATE).getLong("tnk_v2_join_" + appId, 0L);
		// The click time is valid for maxClickHours, e.g. 24 hours gives 24 * 60 * 60 * 1000 =
		// 86,400,000 ms. With no stored click the time is 0, so the elapsed value is the full
		// current epoch time.
		return (System.currentTimeMillis() - time) < maxClickHours * 60 * 60 * 1000L;
	}
	
	/**
	 * 해당 아이템의 에러 메세지를 리턴한다.
	 * 
	 * @return 아이템의 에러 메세지
	 */
	public String getErrorMessage() {
		// An app id of 0 counts as unavailable before the error code is looked at.
		if (appId == 0) {
			return ErrorMessages.getInstance().adUnavailableMessage;
		}
		
		if (errorCode == 0) {
			return null;
		}
		
		if (errorCode == 2) {
			return ErrorMessages.getInstance().adUnavailableMessage;
		} else if (errorCode == 1) {
			return ErrorMessages.getInstance().versionMessage;
		} else if (errorCode == 4) {
			return ErrorMessages.getInstance().appIdMessage;
		} else if (errorCode == 9) {
			return ErrorMessages.getInstance().adUnavailableMessage;
		} else if (errorCode == 6) {
			return ErrorMessages.getInstance().adDataMessage;
		} else if (errorCode == 3) {
			return ErrorMessages.getInstance().invalidRequestMessage;
		} else if (errorCode == 10) {
			return ErrorMessages.getInstance().invalidAdMessage;
		} else if (errorCode == 5) {
			return ErrorMessages.getInstance().requestFailMessage;
		} else {
			// For codes not listed above, the server-supplied message wins over the default text.
			if (errorMessage != null) {
				return errorMessage;
			} else {
				return ErrorMessages.getInstance().defaultMessage;
			}
		}
	}

	public void readFromParcel(Parcel p) {
		appId = p.readLong();
		adType = p.readInt();
		trType = p.readString();
		appName = p.readString();
		corpDescription = p.readString();
		appPackage = p.readString();
		osType = p.readString();
		appDescription = p.readString();
		extraDescription = p.readString();
		category = p.readString();
		latitude = p.readInt();
		longitude = p.readInt();

		int sz = p.readInt();
		// Cleared first so reading into an existing item replaces its campaigns instead of
		// appending to them.
		campaignItems.clear();
		for (int i = 0; i < sz; ++i) {
			campaignItems.add(new AdCampaignItem(p));
		}

		featureImageUrl = p.readString();
		imageUpdateMillis = p.readLong();
		videoUrl = p.readString();
		extraText = p.readString();
		errorCode = p.readInt();
		errorMessage = p.readString();
		extraInfo = p.readString();
		extraUrl = p.readString();
		extraOption = p.readString();
		showInParent = p.readString();
		weight = p.readInt();
		createdMillis = p.readLong();
	}

	/**
	 * Field order here must match readFromParcel exactly, since the parcel carries no field names;
	 * adding, removing or reordering a field on only one side shifts every later read.
	 */
	public void writeToParcel(Parcel p, int flags) {
		p.writeLong(appId);
		p.writeInt(adType);
		p.writeString(trType);
		p.writeString(appName);
		p.writeString(corpDescription);
		p.writeString(appPackage);
		p.writeString(osType);
		p.writeString(appDescription);
		p.writeString(extraDescription);
		p.writeString(category);
		p.writeInt(latitude);
		p.writeInt(longitude);

		// The count goes before the items so readFromParcel knows how many campaign items to read
		// back.
		p.writeInt(campaignItems.size());
		for (int i = 0; i < campaignItems.size(); ++i) {
			campaignItems.get(i).writeToParcel(p, 0);
		}

		p.writeString(featureImageUrl);
		p.writeLong(imageUpdateMillis);
		p.writeString(videoUrl);
		p.writeString(extraText);
		p.writeInt(errorCode);
		p.writeString(errorMessage);
		p.writeString(extraInfo);
		p.writeString(extraUrl);
		p.writeString(extraOption);
		p.writeString(showInParent);
		p.writeInt(weight);
		p.writeLong(createdMillis);
	}

	private AdItem(Parcel p) {
		readFromParcel(p);
	}

	/**
	 * The byte argument is ignored; this only forwards to the private parcel constructor.
	 */
	AdItem(Parcel p, byte b) {
		this(p);
	}

	public static final Parcelable.Creator CREATOR = new AdItemCreator();

	public int describeContents() {
		return 0;
	}

}
