/*
 * Receives WeChat payment results. The IWXAPI object passes each incoming intent to onResp, which
 * turns a pay response into a PayEvent on EventBus and then closes the activity. onCreate builds
 * the API with the app id from cached login data, and onNewIntent repeats the handling when the
 * activity is reused.
 */
package com.ixlatia.zhaorentong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.session.PayService;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.net.net.CacheUtils;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
    	
    	// The app id comes from the cached login configuration, defaulting to an empty string.
    	api = WXAPIFactory.createWXAPI(this, CacheUtils.getLoginData().getConfig("wxappId",""));
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		String msg = "onPayReq, errCode = " + req.getType();
	}

	@Override
	public void onResp(BaseResp resp) {
        String msg = "onPayFinish, errCode = " + resp.errCode + resp.errStr+resp.openId+"transaction="+resp.transaction;

		// Only pay responses post events, but the activity finishes for every response.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode){
                case 0:
                    // Success first notifies PayService, then posts the order number carried back
                    // in the response's extData.
                    PayService.onPaySuccess();
                    EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(((PayResp)resp).extData));
                    break;
                // -2 is the SDK's user-cancel code; any other non-zero code counts as failure.
                case -2:
                    EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg("已取消"));
                    break;
                default:
                    EventBus.getDefault().post(new PayEvent().setSucceed(false).setMsg("支付失败"));
                    break;
            }
        }
		finish();
	}
}
