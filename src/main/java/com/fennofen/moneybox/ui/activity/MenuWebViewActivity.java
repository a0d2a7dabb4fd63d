/*
 * Shows a web page in a MyWebViewFragment, taking the URL from the "webUrl" extra, with a
 * right-hand title-bar item whose label and tap action depend on which server URL webUrl starts
 * with. initMenu sets the label and the click listener picks the action, both testing the same
 * prefixes in the same order, so a page's label matches what a tap does. The whole extras bundle
 * becomes the fragment's arguments. Both launch helpers pass have_title true and pullToRefresh
 * false; startMenuWebView reopens this activity so the next page gets its own menu.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.fragment.MyWebViewFragment;
import com.fennofen.moneybox.util.AccountManager;

/**
 * 带右侧菜单的webview
 */
public class MenuWebViewActivity extends TitleBaseActivity {
    private TextView chargeNote;
    private MyWebViewFragment webFragment;
    private String webUrl;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_container;
    }

    @Override
    public void onContentCreate(Bundle savedInstanceState, View contentView) {
        initTitle();
        initViews();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleText("");
        setTitleIcon(R.drawable.actionbar_back);
        enableBack(true);
    }

    @Override
    protected int getRightLayout() {
        return R.layout.menu_charge;
    }

    @Override
    protected void onRightContentCreated(View rightView) {
        super.onRightContentCreated(rightView);
        // The label set later by initMenu depends on this field being assigned here first.
        chargeNote = (TextView) rightView.findViewById(R.id.tv_charge_right_munu);
        chargeNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current-reward pages (low) open the recommends page and (pro) the friends
                // customer list. Total-reward pages open the current-reward page chosen by cfpType
                // 1 or 2, and any other cfpType does nothing. The customer list opens the invite
                // screen, and any other URL does nothing.
                if (webUrl.startsWith(Server.myCurrentRewardLow())) {
                    startWebView(Server.myRecommends());
                } else if (webUrl.startsWith(Server.myCurrentRewardPro())) {
                    Intent intent = new Intent(MenuWebViewActivity.this, FriendsCustomerListActivity.class);
                    startActivity(intent);
                } else if (webUrl.startsWith(Server.myTotalRewardLow()) || webUrl.startsWith(Server.myTotalRewardPro())) {
                    if (AccountManager.getAccountManager().userDataInfo.cfpType == 1) {
                        startMenuWebView(Server.myCurrentRewardLow());
                    } else if (AccountManager.getAccountManager().userDataInfo.cfpType == 2) {
                        startMenuWebView(Server.myCurrentRewardPro());
                    }
                } else if (webUrl.startsWith(Server.customerList())) {
                    Intent intent = new Intent(MenuWebViewActivity.this, InviteFriendActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        webUrl = bundle.getString("webUrl");
        // Without a URL, the activity closes before any fragment is created.
        if (StringUtil.isEmpty(webUrl)) {
            finish();
            return;
        }
        initMenu();
        webFragment = new MyWebViewFragment();
        // The fragment gets the same bundle, so it reads webUrl and any flags the caller set.
        webFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, webFragment).commitAllowingStateLoss();
    }

    private void initMenu() {
        // Both current-reward variants share the invite-list label; the total-reward pages get a
        // this-month bonus label.
        if (webUrl.startsWith(Server.myCurrentRewardLow())) {
            chargeNote.setText(R.string.yaoqingliebiao);
        } else if (webUrl.startsWith(Server.myCurrentRewardPro())) {
            chargeNote.setText(R.string.yaoqingliebiao);
        } else if (webUrl.startsWith(Server.myTotalRewardLow()) || webUrl.startsWith(Server.myTotalRewardPro())) {
            chargeNote.setText(R.string.benyueshangjing);
        } else if (webUrl.startsWith(Server.customerList())) {
            chargeNote.setText("");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_haoyouliebiao);
            // setCompoundDrawables draws nothing unless bounds are set, so the intrinsic size is
            // applied by hand here.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            chargeNote.setCompoundDrawables(drawable, null, null, null);
        } else {
            chargeNote.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startWebView(String url) {
        Intent intent = new Intent(this, MyWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        bundle.putBoolean("have_title", true);
        bundle.putBoolean("pullToRefresh", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void startMenuWebView(String url) {
        Intent intent = new Intent(this, MenuWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        bundle.putBoolean("have_title", true);
        bundle.putBoolean("pullToRefresh", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
