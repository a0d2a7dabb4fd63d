/*
 * Runs the first step of registration: the user enters a phone number, and the register button is
 * enabled once the text is 11 or more characters long. Tapping it asks the server whether the
 * account may register. A true result pushes a RegisterFragment carrying the phone number onto the
 * back stack. In parallel, getAdvertise loads the advertise entries for app_register_page to set
 * the title and logo. The list it fills is reused, when present, to pass the first entry's title
 * and image to the next step.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Advertise;
import com.fennofen.moneybox.ui.activity.HqbActivity;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.dummy.SimpleTextWatcher;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.fennofen.moneybox.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterFragmentOne extends NetworkBaseFragment {
	protected static final String TAG = "RegisterFragmentOne";
	private TextView title_text, tv_jingrongxiehui;
	private RelativeLayout title_container;
	private Button registerBtn;
	private ClearEditText edt_phonenum;
	/**
	 * Null until the advertise response arrives, so the next step receives a title and icon only
	 * if that response came first.
	 */
	private List<Advertise> advertiseList;
	private AsyncImageView iv_logo;

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_register_one;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViewByIds(View view) {
		super.findViewByIds(view);
		MobclickAgent.onEvent(getActivity(), "register_phone");
		initViews(view);
		// The advertise request is sent after initViews because its callback writes to title_text
		// and iv_logo.
		getAdvertise();
	}

	public void initViews(View view) {
		title_container = (RelativeLayout) view.findViewById(R.id.title_container);
		title_text = (TextView) view.findViewById(R.id.title_text);
		edt_phonenum = (ClearEditText) view.findViewById(R.id.edt_phonenum);
		edt_phonenum.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check uses only the length: 10 characters disable the button, while 11 or
				// more enable it, whether or not they are digits.
				if (s.length() < 11) {
					registerBtn.setEnabled(false);
				} else {
					registerBtn.setEnabled(true);
				}
			}
		});
		registerBtn = (Button) view.findViewById(R.id.btn_register);
		registerBtn.setOnClickListener(checkRegisterListener);
		// Starts disabled because the field is empty.
		registerBtn.setEnabled(false);
		iv_logo = (AsyncImageView) view.findViewById(R.id.iv_logo);
		tv_jingrongxiehui = (TextView) view.findViewById(R.id.tv_jingrongxiehui);
		tv_jingrongxiehui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the linked web page in HqbActivity with a title bar and without
				// pull-to-refresh.
				Intent mIntent = new Intent(getActivity(), HqbActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("webUrl", Server.jingRongxiehui());
				mBundle.putBoolean("have_title", true);
				mBundle.putBoolean("pullToRefresh", false);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
		title_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
	}

	public void getAdvertise() {
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				showContent();
				// Only the first entry of result.app_register_page is used, and its title and
				// image are applied only when they are non-empty. An empty or null list sets the
				// default title instead.
				JSONObject result = jsonObject.getJSONObject("result");
				advertiseList = JSON.parseArray(result.getJSONArray("app_register_page").toString(), Advertise.class);
				if (advertiseList != null && !advertiseList.isEmpty()) {
					if (!StringUtil.isEmpty(advertiseList.get(0).title)) {
						title_text.setText(advertiseList.get(0).title);
					}
					if (!StringUtil.isEmpty(advertiseList.get(0).imgUrl)) {
						iv_logo.displayImage(advertiseList.get(0).imgUrl);
					}
				} else {
					title_text.setText(R.string.xiaoniu_register);

				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showContent();
				((TitleBaseActivity) getActivity()).setTitleText(R.string.xiaoniu_register);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageIndexList", "app_register_page");
		VolleyHelper.getDefault().addRequestQueue(Server.getAdvertise(), callback, params);
	}

	public View.OnClickListener checkRegisterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showProgress();
			VolleyCallback callback = new VolleyCallback() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					// If the fragment has already left its activity, the response is dropped,
					// including the showContent call.
					if (getActivity() == null) {
						return;
					}
					showContent();
					// fastjson's getBooleanValue treats a missing key as false, so both a missing
					// and a false result show the toast.
					if (jsonObject.getBooleanValue("result")) {
						Fragment fragment = new RegisterFragment();
						Bundle bundle = new Bundle();
						bundle.putString("urser_phone_num", edt_phonenum.getText().toString());
						if (advertiseList != null && !advertiseList.isEmpty()) {
							bundle.putString("register_title", advertiseList.get(0).title);
							bundle.putString("register_icon", advertiseList.get(0).imgUrl);
						}
						fragment.setArguments(bundle);
						// addToBackStack lets the next step's back action pop back to this screen.
						// commitAllowingStateLoss lets the transaction go ahead even if the
						// activity's state has already been saved.
						getActivity().getSupportFragmentManager().beginTransaction()
								.replace(R.id.container_activity, fragment).addToBackStack(null).commitAllowingStateLoss();
					} else {
						showToast("该手机号已被注册！");
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					showContent();
					haveError(errorCode, errorMessage);
				}
			};
			Map<String, String> params = new HashMap<String, String>();
			// The phone number is sent exactly as typed, without trimming.
			params.put("account", edt_phonenum.getText().toString());
			VolleyHelper.getDefault().addRequestQueue(Server.getCheckRegister(), callback, params);
		}
	};
}
