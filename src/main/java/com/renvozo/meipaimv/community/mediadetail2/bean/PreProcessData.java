/*
 * Holds a prepared description: setDesc wraps the given SpannableStringBuilder in a
 * SpannableStringBuilderSer, and getDesc returns that wrapper.
 */
package com.renvozo.meipaimv.community.mediadetail2.bean;

import android.text.SpannableStringBuilder;

import com.renvozo.meipaimv.util.SpannableStringBuilderSer;

import java.io.Serializable;

public class PreProcessData implements Serializable {

    private SpannableStringBuilderSer desc;

    public SpannableStringBuilder getDesc() {
        return desc;
    }

    public void setDesc(SpannableStringBuilder desc) {
        this.desc = new SpannableStringBuilderSer(desc);
    }
}
