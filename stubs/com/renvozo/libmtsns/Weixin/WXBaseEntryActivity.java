/* Stand-in for the WeChat share library's entry activity: hands WeChat's request or answer on, then closes. */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        handleReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        handleResp(resp);
    }

    protected abstract void handleReq(BaseReq req);

    protected abstract void handleResp(BaseResp resp);
}
