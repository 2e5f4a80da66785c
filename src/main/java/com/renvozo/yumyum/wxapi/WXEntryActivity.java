/*
 * Overrides the base activity's hooks for WeChat SDK traffic: when WeChat asks the app to show a
 * message, the message's extension string is turned into a view intent and started, and responses
 * are ignored.
 */
package com.renvozo.yumyum.wxapi;

import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.libmtsns.Weixin.WXBaseEntryActivity;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends WXBaseEntryActivity implements IWXAPIEventHandler
{
	@Override
	protected void handleReq(BaseReq baseReq)
	{
		if (baseReq instanceof ShowMessageFromWX.Req) {
			ShowMessageFromWX.Req req = (ShowMessageFromWX.Req)baseReq;
			WXMediaMessage wxMsg = req.message;
			if(wxMsg == null){
				return;
			}
			// A null or empty extension string starts nothing.
			if(!TextUtils.isEmpty(wxMsg.messageExt)){
				Intent intent = SchemeIntents.createViewIntentFromString(wxMsg.messageExt);
				startActivity(intent);
			}
		}
	}

	/**
	 * Responses from WeChat are accepted but nothing is done with them.
	 */
	@Override
	protected void handleResp(BaseResp baseResp)
	{

	}
}
