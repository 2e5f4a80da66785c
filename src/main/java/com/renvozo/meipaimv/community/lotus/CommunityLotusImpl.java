/*
 * Declares the operations that MainActivity reaches through
 * Lotus.getInstance().invoke(CommunityLotusImpl.class): opening a test screen, reading and writing
 * an install state, checking an intent for push badges, and handling scheme data. TAG supplies the
 * LotusImpl annotation value, and @Keep stops code shrinking from removing the interface.
 */
package com.renvozo.meipaimv.community.lotus;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.renvozo.library.lotus.base.LotusImpl;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.scheme.SchemeData;

@LotusImpl(CommunityLotusImpl.TAG)
@Keep
public interface CommunityLotusImpl {
    String TAG = "CommunityLotusImpl";

    void startTestActivity(BaseActivity activity);

    boolean needAddPushExceptMessageBadge(Intent intent);

    int getInstallState();

    void setInstallState(int state);

    boolean handleScheme(@NonNull Activity activity, @NonNull SchemeData schemeData, boolean needCheckAccount, boolean needReportFail);
}
