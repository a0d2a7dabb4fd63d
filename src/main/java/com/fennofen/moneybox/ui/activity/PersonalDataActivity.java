/*
 * Chooses which personal-data fragment to place in container_activity, using the bound-card flag
 * of the cached account info. With a bound card, getUserBindCard copies the bankCardData fields
 * into a UserCardEntity and always shows PersonalDataShowFragment; error code 30001 falls back to
 * getUserInfo. getUserInfo shows the show fragment only when identity card, user name, card number
 * and bank name are all non-empty; otherwise it shows, and on error also shows,
 * PersonalDataInputFragment. Whichever path runs stores its result in the shared entity field and
 * passes it to the fragment as the "UserCardEntity" serializable argument.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.UserBindCardEntity;
import com.fennofen.moneybox.bean.UserCardEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.fragment.PersonalDataInputFragment;
import com.fennofen.moneybox.ui.fragment.PersonalDataShowFragment;
import com.fennofen.moneybox.util.AccountManager;

public class PersonalDataActivity extends NetworkBaseActivity{
	
	/**
	 * Last entity built by either request; it keeps its value across reloads, so the error path of
	 * getUserInfo passes the previous result, or null if no request has succeeded yet.
	 */
	private UserCardEntity entity;
	
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_container;
	}
	
	@Override
	public void onContentCreate(Bundle bundle, View contentView) {
		super.onContentCreate(bundle, contentView);
		initTitle();
		loadRefresh();
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.personaldata);
		enableBack(true);
	}
	
	@Override
	protected void doReload() {
		super.doReload();
		// The branch uses the locally cached bindCard flag, not fresh server data, to pick which
		// endpoint to call.
		if (AccountManager.getAccountManager().userInfo.bindCard) {//绑卡
			getUserBindCard();
		}else {//未绑卡
			getUserInfo();
		}
	}
	
	/**
	 * 请求个人识别确认信息
	 */
	public void getUserInfo() {
		showProgress();
		VolleyCallback callback=new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				// The response can arrive after the activity is closed; returning early avoids
				// fragment transactions on a destroyed activity.
				if (isDestroyed()) return;
				showContent();
				String str = response.getJSONObject("result").toString();
				entity = JSON.parseObject(str, UserCardEntity.class);
				// If any one of the four fields is empty the input fragment is used; e.g. all set
				// except bankName still leads to the input screen.
				if (StringUtil.isEmpty(entity.identityCard)||StringUtil.isEmpty(entity.userName)||StringUtil.isEmpty(entity.bankCardNo)||StringUtil.isEmpty(entity.bankName)){
					PersonalDataInputFragment pdif = new PersonalDataInputFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("UserCardEntity", entity);
					pdif.setArguments(bundle);
					// commitAllowingStateLoss lets the replacement go through even when the
					// response arrives after the activity's state was saved, where a plain commit
					// would throw IllegalStateException.
					getSupportFragmentManager().beginTransaction().replace(R.id.container_activity,pdif ).commitAllowingStateLoss();
				}else {
					PersonalDataShowFragment pds = new PersonalDataShowFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("UserCardEntity", entity);
					pds.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, pds).commitAllowingStateLoss();
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				// Unlike getUserBindCard, errors here still swap in the input fragment so the user
				// can type the data by hand.
				if (!isDestroyed()) {
					showContent();
					haveError(code, msg);
					PersonalDataInputFragment pdif = new PersonalDataInputFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("UserCardEntity", entity);
					pdif.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(R.id.container_activity,pdif ).commitAllowingStateLoss();
				}
			}
		};
		VolleyHelper.getDefault().addRequestQueue(Server.getIdentityAndBindInfoURL(), callback);
	}
	
	
	/**
	 * 请求用户绑卡信息
	 */
	public void getUserBindCard() {
		// No showProgress call here; the progress state is left as doReload set it.
		VolleyCallback callback=new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				String str = response.getJSONObject("result").toString();
				UserBindCardEntity userBindCardEntity= JSON.parseObject(str,UserBindCardEntity.class);
				entity = new UserCardEntity();
				entity.userName =userBindCardEntity.bankCardData.userName;
				entity.identityCard =userBindCardEntity.bankCardData.identityCard;
				// The card number is read from userCardNo and stored under bankCardNo, which is
				// the field the show fragment receives.
				entity.bankCardNo = userBindCardEntity.bankCardData.userCardNo;
				entity.bankName =userBindCardEntity.bankCardData.bankName;
				// Both flags are set to true because this data came from the bound-card endpoint,
				// not from the response itself.
				entity.authentication =true;
				entity.bindCard = true;
				entity.bankCode = userBindCardEntity.bankCardData.bankCode;
				// uncardRule is optional; without it title and content keep their default values.
				if (userBindCardEntity.uncardRule != null) {
					entity.title =userBindCardEntity.uncardRule.title;
					entity.content =userBindCardEntity.uncardRule.content;
				}
				PersonalDataShowFragment pds = new PersonalDataShowFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserCardEntity", entity);
				pds.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, pds).commitAllowingStateLoss();
				
			}
			
			@Override
			public void onError(int code, String msg) {
				// On error code 30001 the flow falls back to getUserInfo, which shows progress
				// again and picks the fragment from the identity data.
				if (code == 30001) {
					getUserInfo();
				}else {
					showContent();
					haveError(code, msg);
				}
			}
		};
		VolleyHelper.getDefault().addRequestQueue(Server.getUserRechargCard(), callback);
	}
	
	/**
	 * Hides the soft keyboard for the window that holds the passed view; the flag 0 means no extra
	 * hide options.
	 */
	public void myOnClick(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	}
	
}
