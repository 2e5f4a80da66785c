/*
 * Carries one push message from MTPushReceiver.buildPayload to Notifier: its display text and
 * link, a sender uid, whether it came from a notification click, a parsed RemindBean and an
 * optional scheme bean. The fields are plain properties with no checks; uid stays 0 and
 * fromClickedPush stays false unless set.
 */
package com.renvozo.meipaimv.community.push;

import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.scheme.MTSchemeBean;

public class PayloadBean extends BaseBean {

	private String url;
	private String caption;
	private String desc;
	private long uid;
	private boolean fromClickedPush = false;
	private RemindBean message;
	private MTSchemeBean mtSchemeBean;

	public PayloadBean() {
	}

	/**
	 * Used when only a RemindBean is at hand; url, caption, desc and the scheme bean stay null.
	 */
	public PayloadBean(RemindBean remindBean) {
		this.message = remindBean;
	}

	public String getUrl() {
		return url;
	}

	public String getCaption() {
		return caption;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isFromClickedPush() {
		return fromClickedPush;
	}

	public RemindBean getMessage() {
		return message;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFromClickedPush(boolean fromClickedPush) {
		this.fromClickedPush = fromClickedPush;
	}

	public void setMessage(RemindBean message) {
		this.message = message;
	}


	public MTSchemeBean getMtSchemeBean() {
		return mtSchemeBean;
	}

	public void setMtSchemeBean(MTSchemeBean mtSchemeBean) {
		this.mtSchemeBean = mtSchemeBean;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
