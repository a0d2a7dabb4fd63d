/*
 * Hosts the main screen: a four-button footer whose buttons are paired by index with the four
 * fragments in fragmentList, with curIndex marking the visible tab. Taps go through btnClick to
 * fragmentShow, which hides the old fragment and shows or lazily adds the new one in one
 * transaction. Outside requests (a new intent, UpdateMainTabEvent) go through switchFragment,
 * which simulates a tap so they take the same click path. EventBus login and message events
 * refresh the asset-tab badge, the account counts and the home and friend fragments. The back key
 * needs two presses within 2000 ms to exit, and on create a pop-up ad is fetched and its first
 * entry shown in a dialog.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.igexin.sdk.PushManager;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Advertise;
import com.fennofen.moneybox.event.LoginInEvent;
import com.fennofen.moneybox.event.MessageEvent;
import com.fennofen.moneybox.event.UpdateMainTabEvent;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.fragment.LiCaiFragment;
import com.fennofen.moneybox.ui.fragment.PersonalAssetFragment;
import com.fennofen.moneybox.ui.fragment.PersonalFriendFragment;
import com.fennofen.moneybox.ui.fragment.PersonalHomeFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.UpdateManager;
import com.fennofen.moneybox.widget.CheckableTextView;
import com.fennofen.moneybox.widget.GuangGaoDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Footer buttons; index i must match fragmentList index i, since both arrays are addressed
     * with the same curIndex.
     */
    private CheckableTextView[] btns = new CheckableTextView[4];
    private List<Fragment> fragmentList;
    /**
     * Index of the visible tab, 0 to 3; starts at 0 unless the launch intent says otherwise.
     */
    private int curIndex;
    private static final int SIZE = 4;
    private boolean isBackKeyFlag = false;
    private static final int TIME = 2000;
    /**
     * Time of the last counted back press; 0 means no press has started an exit window yet.
     */
    private long curTime = 0;
    private List<Advertise> tuanList;
    private GuangGaoDialog guangGaoDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UpdateManager.getUpdateManager().checkAppUpdate(this, false);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // events only while the activity exists.
        EventBus.getDefault().register(this);
        //getui
        PushManager.getInstance().initialize(this.getApplicationContext());
        // Push is switched on only when it is currently off, so repeated launches do not re-enable
        // it needlessly.
        if (!PushManager.getInstance().isPushTurnedOn(getApplicationContext())) {
            PushManager.getInstance().turnOnPush(getApplicationContext());
        }
        // The extra falls back to the current value (0 on a fresh create); it must be 0 to 3,
        // because initViews indexes both btns and fragmentList with it.
        curIndex = getIntent().getIntExtra("curIndex", curIndex);
        // Must follow the curIndex read, because initViews checks and shows the tab at curIndex.
        initViews();
        getAdvertise();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without the extra, the current index is passed, and fragmentShow treats the same index
        // as a no-op.
        switchFragment(intent.getIntExtra("curIndex", curIndex));
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts, discovery marks and red-packet info are requested only for a logged-in user,
        // each time the screen returns to the front.
        if (AccountManager.getAccountManager().isLogin) {
            //通知
            AccountManager.getAccountManager().getMessageCount();
            //发现mark
            AccountManager.getAccountManager().getDiscoveryLightspot();
            //获取红包信息
            AccountManager.getAccountManager().getUserHongBao();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void initViews() {
        //footer
        btns[0] = (CheckableTextView) findViewById(R.id.btn_home_main);
        btns[1] = (CheckableTextView) findViewById(R.id.btn_msg_main);
        btns[2] = (CheckableTextView) findViewById(R.id.btn_friend_main);
        btns[3] = (CheckableTextView) findViewById(R.id.btn_accounts_main);

        //添加Fragment
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new PersonalHomeFragment());
        fragmentList.add(new LiCaiFragment());
        fragmentList.add(new PersonalFriendFragment());
        fragmentList.add(new PersonalAssetFragment());
        // Only the starting fragment is placed in the container here; the other tabs are added
        // later by fragmentShow on first visit.
        btns[curIndex].setChecked(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_main, fragmentList.get(curIndex)).commitAllowingStateLoss();
        if (curIndex == 0) {
            AccountManager.getAccountManager().getUserHongBao();
        }
    }

    /**
     * Tabs 2 and 3 need a login: without one, the account screen opens and the current tab stays
     * as it is.
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_main:
                fragmentShow(0);
                break;
            case R.id.btn_msg_main:
                fragmentShow(1);
                break;
            case R.id.btn_friend_main:
                if (!AccountManager.getAccountManager().isLogin) {
                    startActivity(new Intent(this, AccountActivity.class));
                    return;
                }
                fragmentShow(2);
                break;
            case R.id.btn_accounts_main:
                if (!AccountManager.getAccountManager().isLogin) {
                    startActivity(new Intent(this, AccountActivity.class));
                    return;
                }
                fragmentShow(3);
                break;
            default:
                break;
        }
    }


    /**
     * Goes through a simulated tap instead of calling fragmentShow directly, so tab changes
     * requested from code take the same path as a real tap; pos must be 0 to 3.
     */
    public void switchFragment(int pos) {
        CheckableTextView textView = btns[pos];
        textView.performClick();
    }

    public void onEventMainThread(final LoginInEvent event) {
        // On login, fresh counts are requested. Otherwise the badge and the home and friend
        // fragments are refreshed and the home tab is tapped, which moves away from the login-only
        // tabs 2 and 3.
        if (event.loginOrLogout) {
            //通知
            AccountManager.getAccountManager().getMessageCount();
            //发现mark
            AccountManager.getAccountManager().getDiscoveryLightspot();
            //获取红包信息
            AccountManager.getAccountManager().getUserHongBao();
        } else {
            refreshUnreadMsgNum();
            ((PersonalHomeFragment) fragmentList.get(0)).refreshView();
            ((PersonalFriendFragment) fragmentList.get(2)).refreshView();
            btns[0].performClick();
        }
    }

    public void onEventMainThread(UpdateMainTabEvent event) {
        switchFragment(event.indexTab);

    }

    private void refreshUnreadMsgNum() {
        // Shows the dotted asset icon only when logged in, unreadMsgNumInfo is present and at
        // least one of the red-pack, experience or rate-coupon marks is set; every other case gets
        // the plain icon.
        if (!AccountManager.getAccountManager().isLogin) {
            btns[3].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_footer_my_asset), null, null);
        } else {
            if (AccountManager.getAccountManager().unreadMsgNumInfo != null && (AccountManager.getAccountManager().unreadMsgNumInfo.redPackMark
                    || AccountManager.getAccountManager().unreadMsgNumInfo.experienceMark || AccountManager.getAccountManager().unreadMsgNumInfo.rateCouponMark)) {
                btns[3].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_footer_my_asset_dian), null, null);
            } else {
                btns[3].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_footer_my_asset), null, null);
            }
        }
    }

    public void onEventMainThread(MessageEvent event) {
        // The casts rely on fragmentList order: index 0 is PersonalHomeFragment and index 2 is
        // PersonalFriendFragment.
        refreshUnreadMsgNum();
        ((PersonalHomeFragment) fragmentList.get(0)).refreshView();
        ((PersonalFriendFragment) fragmentList.get(2)).refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at t=1000 ms toasts and starts the window; a press at t=2500 (1500 <
        // 2000) closes all activities; a press at t=4000 instead (3000 ≥ 2000) toasts again and
        // restarts the window from 4000. Every back press returns true, so the default back
        // handling never runs; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isExit = false;
            if (!isBackKeyFlag) {
                isBackKeyFlag = true;
            }
            if (curTime == 0) {
                curTime = System.currentTimeMillis();
                showToast("再按一次返回键退出钱罐子");
                isExit = true;
            } else if ((System.currentTimeMillis() - curTime) < TIME
                    && isBackKeyFlag) {
                ActivityInstance.getInstance().exitAll();
                isExit = true;
            } else {
                isBackKeyFlag = false;
                curTime = System.currentTimeMillis();
                showToast("再按一次返回键退出钱罐子");
                isExit = true;
            }
            return isExit;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the action-bar title opens the information screen.
            case R.id.tv_title_actionbar:
                Intent intent = new Intent(this, InformationActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void refreshFragment() {
        // Tab 1 has no refresh; the other cases cast by the fixed fragmentList order.
        switch (curIndex) {
            case 0:
                PersonalHomeFragment personalHomeFragment = (PersonalHomeFragment) fragmentList.get(curIndex);
                personalHomeFragment.refresh();
                break;
            case 2:
                PersonalFriendFragment personalFriendFragment = (PersonalFriendFragment) fragmentList.get(curIndex);
                personalFriendFragment.refresh();
                break;
            case 3:
                PersonalAssetFragment personalAssetFragment = (PersonalAssetFragment) fragmentList.get(curIndex);
                personalAssetFragment.refresh();
                break;
            default:
                break;

        }
    }

    public void fragmentShow(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A tap on the already visible tab does nothing, so no extra transaction or network
        // request is made.
        if (position != curIndex) {
            ft.hide(fragmentList.get(curIndex));
            btns[curIndex].setChecked(false);
            curIndex = position;
            btns[curIndex].setChecked(true);
            // An already-added fragment is only re-shown and then told to refresh; a new one is
            // added to the container and loads on first display.
            if (fragmentList.get(curIndex).isAdded()) {
                ft.show(fragmentList.get(curIndex)).commitAllowingStateLoss();
                refreshFragment();
            } else {
                ft.add(R.id.container_main, fragmentList.get(curIndex));
                ft.show(fragmentList.get(curIndex)).commitAllowingStateLoss();
            }
            // Logged-in users get tab-specific data on each switch: pending red packets for home
            // (0) and discovery marks for tab 2.
            if (AccountManager.getAccountManager().isLogin) {
                if (curIndex == 0) {//首页，请求待领取的投资红包
                    AccountManager.getAccountManager().getUserHongBao();
                } else if (curIndex == 2) {//发现
                    AccountManager.getAccountManager().getDiscoveryLightspot();
                }
            }
        }
    }

    public void getAdvertise() {
        VolleyCallback volleyCallBack = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // The server returns the list as a JSON string under result.app_pop_up_ad; only
                // its first ad is shown, and a null or empty list shows no dialog.
                JSONObject resultObj = response.getJSONObject("result");
                tuanList = JSON.parseArray(resultObj.getString("app_pop_up_ad"), Advertise.class);
                if (tuanList != null && !tuanList.isEmpty()) {
                    guangGaoDialog = GuangGaoDialog.createDialog(MainActivity.this);
                    guangGaoDialog.show();
                    guangGaoDialog.setData(tuanList.get(0));
                }
            }

            // Failures are ignored, so the main screen simply opens without an ad.
            @Override
            public void onError(int statusCode,
                                String message) {
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        // Asks only for the app_pop_up_ad slot, at low priority so other requests go ahead of it.
        params.put("pageIndexList", "app_pop_up_ad");
        VolleyHelper.getDefault().addRequestQueue(Server.getAdvertise(), volleyCallBack, params, null, Request.Priority.LOW);


    }

}
