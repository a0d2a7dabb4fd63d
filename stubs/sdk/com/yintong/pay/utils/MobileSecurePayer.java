// Stand-in for the LianLian (yintong) pay SDK's MobileSecurePayer, a billing service: nothing is paid.
// pay() answers unpaid: it posts to the app's Handler a result JSON string whose ret_code is not a success.
// Only a test's own call to answerForTest may change that answer.
package com.yintong.pay.utils;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

	static final String UNPAID = "{\"ret_code\":\"9999\",\"ret_msg\":\"支付组件不可用\",\"result_pay\":\"FAILURE\"}";

	private static String answer = UNPAID;

	/** For tests only: the result JSON the next pay() calls post (null: unpaid again). */
	public static void answerForTest(String resultJson) {
		answer = resultJson == null ? UNPAID : resultJson;
	}

	public boolean pay(String reqData, Handler callback, int what, Activity activity, boolean isTestMode) {
		callback.sendMessage(callback.obtainMessage(what, answer));
		return false;
	}
}
