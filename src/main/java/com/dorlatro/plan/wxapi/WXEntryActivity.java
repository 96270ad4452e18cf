/*
 * Receives WeChat's login response. onCreate and onNewIntent hand the intent to the SDK, which
 * calls onResp. A successful auth response's code is stored under "accesstoken" in the private
 * "weChatSave" preferences, and every other response is dropped. The activity finishes right away,
 * so it shows nothing.
 */
package com.dorlatro.plan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat calls back here after a login; the code waits in "weChatSave"/"accesstoken" until
 * MainActivity hands it to Flutter.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK handle must exist before onNewIntent, which uses it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getSharedPreferences("weChatSave", MODE_PRIVATE).edit()
                    .putString("accesstoken", ((SendAuth.Resp) resp).code)
                    .commit();
        }
        finish();
    }
}
