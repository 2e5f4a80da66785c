/*
 * Receives events from the push SDK and turns each into a PayloadBean that it hands to Notifier.
 * onPush and onClickedPush both log the raw data only on alpha or internal builds, then call
 * dispatchPayload. The click path first reports the click to the SDK and marks the bean as coming
 * from a click. buildPayload copies the url, title and description, then parses the extra JSON
 * string for a uid, an optional message object read as a RemindBean, and an optional scheme
 * description keyed by package_name. The token and empty-push callbacks do nothing.
 */
package com.renvozo.meipaimv.community.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.scheme.MTSchemeBean;
import com.renvozo.meipaimv.util.GsonUtils;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import org.json.JSONObject;

public class MTPushReceiver extends MeituPushReceiver {

	@Override
	protected void onReceiveToken(Context context, String token, PushChannel channel) {
	}

	@Override
	protected void onPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
		if (ApplicationConfigure.isAlphaOrInternal()) {
			Debug.i("MTPushReceiver", "onPush payload=" + pushInfo.payload + ", extra" + pushInfo.extra);
		}
		dispatchPayload(context, pushInfo, pushChannel, false);
	}

	@Override
	protected void onClickedPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
		if (ApplicationConfigure.isAlphaOrInternal()) {
			Debug.i("MTPushReceiver", "onClickedPush payload=" + pushInfo.payload + ", extra=" + pushInfo.extra);
		}
		MeituPush.requestMsgClick(pushInfo, pushChannel);
		dispatchPayload(context, pushInfo, pushChannel, true);
	}

	@Override
	public void onEmptyPush() {

	}

	private void dispatchPayload(Context context, PushInfo pushInfo, PushChannel pushChannel, boolean isFromClickedPush) {
		// buildPayload returns null for a null pushInfo, and that null is passed on to
		// notifyPayload.
		PayloadBean payloadBean = buildPayload(pushInfo, isFromClickedPush);
		Notifier.getInstance().notifyPayload(payloadBean);
		// The match is case-sensitive and exact, so only devices whose manufacturer string is
		// exactly "Xiaomi" get their notifications cleared.
		if (Build.MANUFACTURER.equals("Xiaomi")) {
			MeituPush.clearNotification();
		}
	}

	public static PayloadBean buildPayload(PushInfo pushInfo, boolean isFromClickedPush){
		PayloadBean payloadBean = null;
		if (pushInfo != null) {
			payloadBean = new PayloadBean();
			payloadBean.setFromClickedPush(isFromClickedPush);
			payloadBean.setUrl(pushInfo.url);
			payloadBean.setCaption(pushInfo.title);
			payloadBean.setDesc(pushInfo.desc);

			String extra = pushInfo.extra;
			if (!TextUtils.isEmpty(extra)) {
				try {
					JSONObject extraJson = new JSONObject(extra);
					// optLong gives 0 when uid is missing or not numeric.
					payloadBean.setUid(extraJson.optLong("uid"));
					// isNull is true for both a missing key and a JSON null, so getJSONObject runs
					// only when a value exists; a non-object value makes it throw, which the catch
					// below handles.
					if (!extraJson.isNull("message")) {
						JSONObject messageJsonObj = extraJson.getJSONObject("message");
						if (messageJsonObj != null) {
							RemindBean bean = GsonUtils.fromJson4(messageJsonObj.toString(), RemindBean.class);
							payloadBean.setMessage(bean);
						}
					}
					// optString gives "" for a missing key, so no scheme bean is built; the
					// optional fields inside default to "" or 0.
					String packageName = extraJson.optString("package_name");
					if (!TextUtils.isEmpty(packageName)) {
						MTSchemeBean mtSchemeBean = new MTSchemeBean();
						mtSchemeBean.setPackage_name(packageName);
						mtSchemeBean.setUrl(extraJson.optString("url"));
						mtSchemeBean.setVersion(extraJson.optInt("version"));
						mtSchemeBean.setScheme(extraJson.optString("scheme"));
						mtSchemeBean.setPush_title(extraJson.optString("push_title"));
						mtSchemeBean.setPush_installed(extraJson.optString("push_installed"));
						mtSchemeBean.setPush_not_installed(extraJson.optString("push_not_installed"));
						payloadBean.setMtSchemeBean(mtSchemeBean);
					}
				} catch (Exception e) {
					// On malformed extra JSON, fields set before the failure are kept and the bean
					// is still returned.
					e.printStackTrace();
				}
			}
		}
		return payloadBean;
	}

}
