/*
 * Receives WeChat Pay results through the application's shared API and records them in
 * application-wide state. A meeting-room payment flag is set to 1 for success, to -1 for failure
 * or any other code, and is otherwise left at 0; the invoice-payment flag is also cleared. Only
 * payment results close the activity.
 */
package com.daltavik.android.officeasy.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseAppCompatActivity implements IWXAPIEventHandler {
	
	/**
	 * Taken from OEApplication.api in onCreate and reused by onNewIntent.
	 */
	private IWXAPI api;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	api = OEApplication.api;
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// The flag is reset on every response. For example, an invoice payment that succeeds
		// clears isInvoicePaid and leaves this at 0, so only a meeting-room success sets 1.
		OEApplication.getInstance().meetingRoomIsPaid = 0;
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				switch(resp.errCode){
					case BaseResp.ErrCode.ERR_OK:
						if (OEApplication.getInstance().isInvoicePaid) {
							OEApplication.getInstance().isInvoicePaid = false;
							ToastUtils.ToastLongCenter(this, "支付成功，你的订单信息将做更新");
						} else {
							OEApplication.getInstance().meetingRoomIsPaid = 1;
							ToastUtils.ToastLongCenter(this, "支付成功，你的订单信息将做更新");
						}
						break;
					case BaseResp.ErrCode.ERR_COMM:
						if (OEApplication.getInstance().isInvoicePaid) {
							OEApplication.getInstance().isInvoicePaid = false;
							ToastUtils.ToastLongCenter(this, "支付失败，请重试");
						} else {
							OEApplication.getInstance().meetingRoomIsPaid = -1;
							ToastUtils.ToastLongCenter(this, "支付失败，请重试");
						}
						break;
					// Codes other than OK and the general error, such as a user cancel, set the
					// meeting-room flag to -1 even during an invoice payment. In that case
					// isInvoicePaid stays set.
					default:
						OEApplication.getInstance().meetingRoomIsPaid = -1;
						break;
				}
			finish();
		}
	}
}
