/*
 * Receives WeChat Pay results and converts them into PAY_SUCCESS or PAY_FAILURE broadcasts for the
 * rest of the app. onResp looks only at pay responses: a non-zero errCode fails at once, while a
 * success either broadcasts directly or, when RpcConfig.flag is false, is confirmed by the server
 * through getWxPayResult. Each broadcast is followed by finishing the activity.
 */
package com.bokecc.tinyvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcConfig;
import com.bokecc.tinyvideo.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WEIXIN_APP_ID));
        api.handleIntent(getIntent(), this);
    }
    
    
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the latest pay result when this activity is
		// reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
    
    
    
	@Override
	public void onReq(BaseReq req) {
	}


	@Override
	public void onResp(BaseResp resp) {
		// Other response types are ignored and leave the activity open.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			if(resp.errCode == 0){
				// When RpcConfig.flag is true the WeChat result alone decides success; otherwise
				// the server is asked about the prepay id first.
				if(!RpcConfig.flag ){
					try {
						PayResp payResp = (PayResp) resp;
						// extData is forwarded only when it equals "course"; any other value, null
						// included, is sent as an empty string.
						if ("course".equals(payResp.extData)) {
							getWxPayResult(payResp.prepayId, payResp.extData);
						} else {
							getWxPayResult(payResp.prepayId, "");
						}
					} catch (Exception e) {
							e.printStackTrace();
					}
				}else{
					Intent in = new Intent("PAY_SUCCESS"); 
					WXPayEntryActivity.this.sendBroadcast(in); 
					this.finish();
				}
			}else{
				Intent in = new Intent("PAY_FAILURE"); 
				WXPayEntryActivity.this.sendBroadcast(in); 
				this.finish();
			}
		}
	}


	public void getWxPayResult(String prepayId, String extData) {
		// Success needs a non-null body with code 0; any other code, a transport failure or an
		// error message all broadcast PAY_FAILURE, and every path finishes the activity.
		ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().wxSyncPayResult(prepayId, extData).enqueue(new DnsFallbackCallBack<Object>() {

			@Override
			public void onCResponse(Call<BaseModel<Object>> call, BaseModel<Object> response) {
                if (response != null && response.getCode() == 0) {
					Intent in = new Intent("PAY_SUCCESS");
					WXPayEntryActivity.this.sendBroadcast(in);
					WXPayEntryActivity.this.finish();
				} else {
					Intent in = new Intent("PAY_FAILURE");
					WXPayEntryActivity.this.sendBroadcast(in);
					WXPayEntryActivity.this.finish();
				}
			}

			@Override
			public void onErrorMessage(String msg) {
				// Routed to onCFailure with null arguments, which that method never reads.
				onCFailure(null, null);
			}

			@Override
			public void onCFailure(Call<BaseModel<Object>> call, Throwable t) {
				Intent in = new Intent("PAY_FAILURE");
				WXPayEntryActivity.this.sendBroadcast(in);
				WXPayEntryActivity.this.finish();
			}
		});
	}

}
