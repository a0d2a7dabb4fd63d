/*
 * Withdrawal screen that, on each reload, requests the user's withdrawal card. It swaps the
 * matching fragment into R.id.container_activity, with the parsed UserBindCardEntity as its
 * argument. A title-bar link to WithdrawNoteActivity stays hidden until that response arrives, and
 * widrawSuccess lets other code change the title and the link's visibility afterwards.
 */
package com.fennofen.moneybox.ui.dummy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.SharedPreferenceUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.UserBindCardEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.fragment.WithdrawFirstFragment;
import com.fennofen.moneybox.ui.fragment.WithdrawSecondFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * @说明 提现
 * <p> 快钱(kuai_qian)用户需要选择支行或第一次提现时进入WithdrawFirstFragment
 * <p> 其他情况进入WithdrawSecondFragment
 */
public class WithdrawActivity extends NetworkBaseActivity {

    /**
     * Title-bar link to the withdrawal records. It is assigned in onRightContentCreated, and both
     * the response callback and widrawSuccess rely on that.
     */
    private TextView withdrawNote;
    public Dialog dialog;

    @Override
    protected int getSubContentLayout() {
        return R.layout.activity_withdraw;
    }

    @Override
    public void onContentCreate(Bundle savedInstanceState, View contentView) {
        super.onContentCreate(savedInstanceState, contentView);
        initTitle();
        loadRefresh();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleText(R.string.withdraw_title);
        setTitleIcon(R.drawable.actionbar_back);
        enableBack(true);
    }

    @Override
    protected int getRightLayout() {
        return R.layout.menu_withdraw;
    }

    @Override
    protected void onRightContentCreated(View rightView) {
        super.onRightContentCreated(rightView);
        withdrawNote = (TextView) rightView.findViewById(R.id.tv_withdraw_right_munu);
        // The link stays hidden until the bind-card response has put a fragment in place.
        withdrawNote.setVisibility(View.GONE);
        withdrawNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first so it does not stay open over the records screen.
                AndroidUtil.closeKeyBoard(WithdrawActivity.this);
                startActivity(new Intent(WithdrawActivity.this, WithdrawNoteActivity.class));
            }
        });
    }

    @Override
    protected void doReload() {
        super.doReload();
        // Every reload requests the card again, and the response replaces the current fragment.
        getUserBindCard();
    }

    /**
     * 获取提现用的银行卡
     */
    public void getUserBindCard() {
        VolleyCallback ack = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // showContent runs on both success and error, so the loading state ends either
                // way.
                showContent();
                // The response must hold a "result" object. fastjson maps it to
                // UserBindCardEntity, and the check below needs its userSettleInfo to be present.
                String result = response.getJSONObject("result").toString();
                UserBindCardEntity mUserBindCardList = JSON.parseObject(result, UserBindCardEntity.class);
                // For example, provider kuai_qian with firstSettle true takes the first branch
                // even when needSubBank is false. Any other provider goes to
                // WithdrawSecondFragment whatever the flags are.
                Fragment mFragment;
                //需要跳到选择银行的页面
                if ("kuai_qian".equals(mUserBindCardList.userSettleInfo.settleProvider) && (mUserBindCardList.userSettleInfo.needSubBank || mUserBindCardList.userSettleInfo.firstSettle)) {
                    mFragment = new WithdrawFirstFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("UserBindCardEntity", mUserBindCardList);
                    mFragment.setArguments(bundle);
                    // commitAllowingStateLoss lets the swap go through even if the response
                    // arrives after the activity saved its state, where commit would throw.
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, mFragment).commitAllowingStateLoss();
                    MobclickAgent.onEvent(WithdrawActivity.this, "start_ti_xian_select_branch");
                    // Records which fragment was chosen under "withDrawFrom", as "first" or
                    // "second".
                    SharedPreferenceUtil.saveString(WithdrawActivity.this, "withDrawFrom", "first");
                    withdrawNote.setVisibility(View.VISIBLE);
                } else {
                    mFragment = new WithdrawSecondFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("UserBindCardEntity", mUserBindCardList);
                    mFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, mFragment).commitAllowingStateLoss();
                    MobclickAgent.onEvent(WithdrawActivity.this, "start_ti_xian");
                    SharedPreferenceUtil.saveString(WithdrawActivity.this, "withDrawFrom", "second");
                    withdrawNote.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                showContent();
                haveError(errorNo, strMsg);
            }
        };
        // This only queues the request; the fragment is chosen later, in ack.onResponse.
        VolleyHelper.getDefault().addRequestQueue(Server.getUserBindCardForWithdraw(), ack);
    }

    /**
     * 隐藏软键盘
     */
    public void myOnClick(View v) {
        // Hides the soft keyboard of v's window. Flags 0 adds no HIDE_IMPLICIT_ONLY or
        // HIDE_NOT_ALWAYS restriction.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * title is a string resource id. showNote is a View visibility constant such as View.VISIBLE
     * or View.GONE and goes straight to setVisibility.
     */
    public void widrawSuccess(int title,int showNote) {
        setTitleText(title);
        withdrawNote.setVisibility(showNote);
    }
}
