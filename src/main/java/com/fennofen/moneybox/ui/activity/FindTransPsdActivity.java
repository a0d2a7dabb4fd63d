/*
 * Fetches the user's identity and bind info as soon as the screen opens, showing progress
 * meanwhile. On success it parses the "result" object and passes the name and ID card number as
 * arguments to FindTransPassFirstFragment. That fragment is then placed in container_activity. On
 * failure only the error handler runs, and no fragment is shown.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.UserCardEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.fragment.FindTransPassFirstFragment;

/**
 * 找回交易密码：先取实名信息，交给第一步（核对姓名和身份证）的 FindTransPassFirstFragment，
 * 之后各步在 container_activity 中依次进行
 */
public class FindTransPsdActivity extends NetworkBaseActivity {

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_container;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		initTitle();
		// loadRefresh shows the progress bar and then runs doReload, which sends the request.
		loadRefresh();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText("找回交易密码");
		enableBack();
	}

	@Override
	protected void doReload() {
		super.doReload();
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				UserCardEntity entity = JSON.parseObject(response.getJSONObject("result").toString(), UserCardEntity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userName", entity.userName);
				// The ID card number is stored under "fIdentityCardNo", so the fragment has to
				// read that key rather than the entity's field name.
				bundle.putString("fIdentityCardNo", entity.identityCard);
				FindTransPassFirstFragment fragment = new FindTransPassFirstFragment();
				fragment.setArguments(bundle);
				// replace keeps a reload from stacking a second fragment. The allowing-state-loss
				// commit avoids the IllegalStateException a plain commit throws if the response
				// arrives after the state was saved.
				getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, fragment).commitAllowingStateLoss();
			}

			@Override
			public void onError(int code, String msg) {
				showContent();
				haveError(code, msg);
			}
		};
		VolleyHelper.getDefault().addRequestQueue(Server.getIdentityAndBindInfoURL(), callback);
	}
}
