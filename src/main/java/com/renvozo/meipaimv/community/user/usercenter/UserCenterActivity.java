/*
 * Hosts the personal center screen by placing a UserCenterFragment into its content frame. It
 * forwards activity results to SnsFramework and releases SnsFramework on destroy, and it logs a
 * statistics event on back press. Launch parameters passed under the "param" extra are sent to the
 * fragment either at once or as a pending action, depending on whether the fragment is already
 * added.
 */
package com.renvozo.meipaimv.community.user.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.statistics.StatisticsManager;
import com.renvozo.meipaimv.util.StatusBarUtils;

/**
 * 个人中心Activity
 */
public class UserCenterActivity extends BaseActivity {
	
    @Override
    public void finish() {
    	super.finish();
        // The transition is applied right after finish so that it takes effect for this closing.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from share or login screens started by the SNS framework are routed back to it
        // here.
        SnsFramework.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        //计点组 我-我的-点击-返回
        StatisticsManager.logEvent("MeActPageClick","点击","返回");
        super.onBackPressed();
    }

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        StatusBarUtils.setTranslucentStatusBar(this);
        UserCenterFragment fragment = UserCenterFragment.newInstance();
        // The extra may be absent, in which case params is null and no message action is passed
        // on.
        UserCenterLaunchParams params = (UserCenterLaunchParams) getIntent().getSerializableExtra("param");
        addFragment(this, fragment,
                UserCenterFragment.TAG, R.id.content_frame);
        if (params != null) {
            // If the fragment is not yet attached it cannot handle the push type now, so the
            // values are stored for it to process later.
            if (fragment.isAdded()) {
                fragment.handlePushType(params.getOpenMessageType(), params.getOpenMessageDirectMsgUid(), params.getOpenMessageCount());
            } else {
                fragment.setPendingAction(params.getOpenMessageType(), params.getOpenMessageDirectMsgUid(), params.getOpenMessageCount());
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the SNS framework's resources when this screen is torn down.
		SnsFramework.release(true, true);
	}
}
