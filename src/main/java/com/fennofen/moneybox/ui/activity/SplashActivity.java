/*
 * Shows the launch screen, fades it in, and then sends the user onward. onCreate queues a request
 * for the start-up banner and reads the stored ad image URL to decide whether an ad is shown. When
 * the fade-in ends, a first run goes to the guide screen. Otherwise a stored userId and token
 * start a background login, and then either the ad is shown with a skip countdown (a Timer posting
 * to mHandler) or next() runs at once. Every branch of next() finishes this activity after
 * choosing between the password screen, a redirect picked by the customUrlKey intent extra, and
 * the main screen.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Advertise;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.dummy.WithdrawNoteActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.AsyncImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity implements View.OnClickListener
{
	protected static final String TAG = "SplashActivity";

	private AsyncImageView guangGaoTou;

	private Button tiaoguo;
	
	private View jinruguanggao;

	private Timer timer;

	/**
	 * Fade-in length in milliseconds; it drops to 1000 when a stored ad image exists, so the ad
	 * countdown starts sooner.
	 */
	private int time = 3000;

	/**
	 * Countdown remaining in milliseconds, lowered by 1000 per timer tick and never reset, so the
	 * countdown runs once per activity instance.
	 */
	private int time_two = 3000;

	private String imageUrl;

	/**
	 * userId and token are read only in the non-first-run branch of onAnimationEnd; next() needs
	 * both non-empty before it routes to the password screen.
	 */
	private String userId;

	private String token;

	/**
	 * Read from the launching intent in next() and read again by startWebView, so next() must set
	 * it before msgRedirectTo runs.
	 */
	private String customUrlKey;
	
	private boolean isShowPhoto;

	// 倒计时
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// The Handler is created on the main thread in a field initializer, so it runs there
			// and may touch views even though the Timer thread sends the messages. With time_two
			// at 3000, ticks one to three show 2, 1 and 0; the fourth tick sees 0, stops the timer
			// and calls next(), about four seconds after startTimer.
			if (time_two == 0)
			{
				endTimer();
				next();
			}
			else
			{
				time_two = time_two - 1000;
				tiaoguo.setText(String.format(getString(R.string.tiaoguo),
						(time_two / 1000)));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_splash, null, false);
		guangGaoTou = (AsyncImageView) view.findViewById(R.id.guanggaotou);
		tiaoguo = (Button) view.findViewById(R.id.tiaoguo);
		jinruguanggao = view.findViewById(R.id.jinru_guanggao);
		tiaoguo.setOnClickListener(this);
		jinruguanggao.setOnClickListener(this);
		setContentView(view);
		// The banner request is only queued here and its response comes later, so the URL read
		// just below normally comes from a response saved on an earlier launch.
		getBindinfo();
		imageUrl = SharedPreferenceUtil.readString(SplashActivity.this,
				"guanggaotou");

		if (StringUtil.isEmpty(imageUrl))
		{
			isShowPhoto = false;
		} else
		{
			isShowPhoto = true;
			time = 1000;
			guangGaoTou.displayImage(imageUrl);
		}
		
	 	// The whole layout fades from 30% to full opacity over time milliseconds; all routing
	 	// waits for onAnimationEnd.
	 	AlphaAnimation aa1 = new AlphaAnimation(0.3f,1.0f);  
        aa1.setDuration(time);  
        view.startAnimation(aa1);  
        aa1.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (SharedPreferenceUtil.isFirstGuide(SplashActivity.this))
				{
					// The first-run branch skips both the login and the ad and ends this activity.
					mActivity.startActivity(new Intent(mActivity,
							GuideActivity.class));
					SharedPreferenceUtil.setFirstGuide(SplashActivity.this);
					finish();
				} else
				{
					userId = SharedPreferenceUtil.readString(
							SplashActivity.this, "userId");
					token = SharedPreferenceUtil.readString(SplashActivity.this,
							"token");
					if (!StringUtil.isEmpty(userId)
							&& !StringUtil.isEmpty(token))
					{
						 // The listener is cleared before the login call, and routing below
						 // carries on without waiting for the login to finish.
						 AccountManager.getAccountManager().setLoginListener(null);
						AccountManager.getAccountManager().loginByGesture(userId, token);
					}

						if (isShowPhoto)
						{
							// A null drawable means the stored image had not loaded by the end of
							// the fade, so the ad is skipped instead of being shown blank.
							if (guangGaoTou.getDrawable() == null)
							{
								next();
							} else
							{
								guangGaoTou.setVisibility(View.VISIBLE);
								tiaoguo.setVisibility(View.VISIBLE);
								jinruguanggao.setVisibility(View.VISIBLE);
								// The skip button, ad area and countdown become visible only here;
								// the countdown later calls next() unless the skip button does so
								// first.
								startTimer();
							}
						} else
						{
							next();
						}
				}
			}
		});
	}

	/**
	 * 开始计时
	 */
	private void startTimer()
	{
		// The null check prevents a second Timer; endTimer resets the field to null so a cancelled
		// timer can be replaced.
		if (timer == null)
		{
			// A daemon timer thread that ticks first after one second and then every second; it
			// only posts a message and leaves UI work to mHandler.
			timer = new Timer(true);
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					mHandler.sendEmptyMessage(1);
				}
			}, 1000, 1000);
		}
	}

	/**
	 * 停止计时
	 */
	private void endTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	private void next()
	{
		final String phoneNumber = SharedPreferenceUtil.readString(this, "accountNumber");
		SharedPreferences sps = getSharedPreferences("walletpassword", Context.MODE_PRIVATE);
    	String wallet = sps.getString("wallet","false");
    	String walletphone = sps.getString("walletphone","");
    	// The saved wallet flag counts only when it was saved for the phone number now stored as
    	// accountNumber; an empty or different walletphone forces "false".
    	if("".equals(walletphone) || !walletphone.equals(phoneNumber)){
    		wallet = "false";
    	}
    	customUrlKey = getIntent().getStringExtra("customUrlKey");
		// The password screen wins when the flag holds and a session was stored; it also receives
		// customUrlKey when that extra is present.
		if ("true".equals(wallet) && !StringUtil.isEmpty(userId)
				&& !StringUtil.isEmpty(token))
		{
			Intent intent = new Intent(this, LoginpasswordActivity.class);
			if (!StringUtil.isEmpty(customUrlKey))
			{
				Bundle bundle = new Bundle();
				bundle.putString("customUrlKey", customUrlKey);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			finish();
		} else if (!StringUtil.isEmpty(customUrlKey))
		{
			msgRedirectTo(customUrlKey);
			finish();
		} else
		{
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	private void msgRedirectTo(String customUrlKey)
	{
		// Maps known customUrlKey values to screens; an unknown value falls back to MainActivity,
		// as "index" does.
		if ("index".equals(customUrlKey))
		{
			startActivity(new Intent(this, MainActivity.class));
		} else if ("accountDetail".equals(customUrlKey))
		{
			Intent intent = new Intent(this, FundsActivity.class);
			intent.putExtra("customUrlKey", customUrlKey);
			startActivity(intent);
		} else if ("myRed".equals(customUrlKey))
		{
			startWebView(Server.myHongBao());
		} else if ("huoqibao".equals(customUrlKey))
		{
			startWebView(Server.myHuoqibao());
		} else if ("withdraw".equals(customUrlKey))
		{
			Intent intent = new Intent(this, WithdrawNoteActivity.class);
			intent.putExtra("customUrlKey", customUrlKey);
			startActivity(intent);
		} else if ("registerList".equals(customUrlKey))
		{
			startWebView(Server.salesRegisterInfo());
		} else if ("investList".equals(customUrlKey))
		{
			startWebView(Server.salesCustomerInfo());
		} else
		{
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	/**
	 * Opens MyWebViewActivity with the given address under webUrl, a title bar, pull-to-refresh
	 * off, and the customUrlKey field.
	 */
	private void startWebView(String url)
	{
		Intent intent = new Intent(this, MyWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("customUrlKey", customUrlKey);
		bundle.putString("webUrl", url);
		bundle.putBoolean("have_title", true);
		bundle.putBoolean("pullToRefresh", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels the timer so no further ticks are posted once the activity is being destroyed.
		endTimer();
		super.onDestroy();
	}

	public void getBindinfo()
	{
		VolleyCallback callback = new VolleyCallback()
		{

			@Override
			public void onResponse(JSONObject json)
			{
				// The first advertisement wins. An empty or missing list clears both keys, so the
				// next launch shows no ad, and errors leave the stored values as they were.
				List<Advertise> advertiseList = JSON.parseArray(
						json.getString("list"), Advertise.class);
				if (advertiseList != null && !advertiseList.isEmpty())
				{
					imageUrl = advertiseList.get(0).imgUrl;
					SharedPreferenceUtil.save(SplashActivity.this,
							"guanggaotou", imageUrl);
					SharedPreferenceUtil.save(SplashActivity.this,
							"guanggaourl", advertiseList.get(0).linkUrl);
				} else
				{
					SharedPreferenceUtil.save(SplashActivity.this,
							"guanggaotou", "");
					SharedPreferenceUtil.save(SplashActivity.this,
							"guanggaourl", "");
					
				}

			}

			@Override
			public void onError(int errorCode, String msg)
			{

			}
		};
		HashMap<String, String> pramas = new HashMap<String, String>();
		// Asks the server for the banners of the app start page.
		pramas.put("pageIndex", "app_start_banner");
		VolleyHelper.getDefault().addRequestQueue(
				Server.findAdvertiseList(), callback, pramas);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tiaoguo:
			endTimer();
			next();
			break;
		case R.id.jinru_guanggao:
			String url = SharedPreferenceUtil.readString(SplashActivity.this,
					"guanggaourl");
			// Without a stored link the tap does nothing and the countdown keeps running. With a
			// link, the countdown stops and the ad opens while this activity stays open.
			if (!StringUtil.isEmpty(url))
			{
				endTimer();
				Intent intent = new Intent(SplashActivity.this,
						GuangGaoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("webUrl", url);
				bundle.putBoolean("have_title", true);
				bundle.putBoolean("pullToRefresh", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
