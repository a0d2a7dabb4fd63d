/*
 * Receives results from the WeChat SDK for login and share requests and reports them to the page
 * bridge through JsObject.callBack, with a status code (0 success, 1 failure, 2 cancelled) and a
 * message. onCreate hands the launching intent to the SDK, which calls back into onResp. Share
 * results and failed or cancelled logins are reported and the activity finishes at once. A
 * successful login instead sends its authorization code to the oauth2 access_token endpoint
 * through Volley, and the activity stays open until listener or errorListener reports the outcome
 * and finishes it.
 */
package com.fennofen.moneybox.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.http.VolleyHelper;
import com.fennofen.moneybox.util.JsObject;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		 api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);  
		  
		 // Passing this makes the SDK dispatch the parsed request or response to onReq or onResp.
		 api.handleIntent(getIntent(), this);  
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onReq(BaseReq arg0) {
		
	}
	
	@Override  
    public void onResp(BaseResp resp) {  
		// A denied request and any unlisted error code both report status 1; only ERR_USER_CANCEL
		// reports 2.
		switch (resp.errCode) {  
        case BaseResp.ErrCode.ERR_AUTH_DENIED: 
        	if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
        		JsObject.getJsObject().callBack(1, "登录失败", null);
			}else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				JsObject.getJsObject().callBack(1, "分享失败", null);
			}
        	finish();
            break;  
        case BaseResp.ErrCode.ERR_USER_CANCEL:
        	if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
        		JsObject.getJsObject().callBack(2, "登录取消", null);
			}else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				JsObject.getJsObject().callBack(2, "分享取消", null);
			}
    		finish();
            break;  
        case BaseResp.ErrCode.ERR_OK:  
        	if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
        		// Only a send-auth response carries the code; the type check above guards this
        		// cast.
        		SendAuth.Resp loginResp = (SendAuth.Resp) resp;  
                String loginUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET"  
                        + "&code=" + loginResp.code + "&grant_type=authorization_code";  
                // The activity is not finished here; the Volley callbacks below finish it once the
                // exchange returns.
                VolleyHelper.getDefault().addToRequestQueue(loginUrl, listener, errorListener);  
			}else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				JsObject.getJsObject().callBack(0, "分享成功", null);
	            finish();
			}
            break;  
        default:  
        	if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
        		JsObject.getJsObject().callBack(1, "登录失败", null);
			}else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				JsObject.getJsObject().callBack(1, "分享失败", null);
			}
            finish();  
        }  
    }  

	/**
	 * A reply containing access_token counts as success, and its raw body goes to the page as the
	 * callback data. Any other reply is reported as a failed login, and the finally block always
	 * finishes the activity.
	 */
	Response.Listener<String> listener = new Response.Listener<String>() {

		@Override
		public void onResponse(String arg0) {
			JSONObject object = JSON.parseObject(arg0, JSONObject.class);
			try {
				if (object.containsKey("access_token")) {
					JsObject.getJsObject().callBack(0, "登录成功", arg0);
				}else {
					JsObject.getJsObject().callBack(1, "登录失败", null);
				}  
			} catch (Exception e) {  
				e.printStackTrace();
			} finally {
				finish(); 
			}

		}
	};

	/**
	 * A network or HTTP failure of the token exchange is reported as a failed login.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError err) {
			JsObject.getJsObject().callBack(1, "登录失败", null);
			finish();

		}
	};

}
