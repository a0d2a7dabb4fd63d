/*
 * Lets the user pick one of three privacy modes, held as 1, 2 or 3 in privacySettings, and keeps
 * the screen in step with the server. requestData loads the stored mode, and tapping a row sets
 * the mode and posts it through updateData. Both success callbacks then call showDialog, which
 * marks the chosen row by showing only its image button. For modes 1 and 2 it may also open an
 * EmailYzDialog when the account lacks a nickname or authentication. The dialog's OK button then
 * opens the screen that matches the same field value.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.EmailYzDialog;

import java.util.HashMap;
import java.util.Map;

public class PrivacySettingActivity extends NetworkBaseActivity implements View.OnClickListener {

    private RelativeLayout rl_nicheng;
    private RelativeLayout rl_name;
    private RelativeLayout rl_nimin;

    private ImageButton ib_nicheng;
    private ImageButton ib_name;
    private ImageButton ib_nimin;
    /**
     * Shared by onClick, both network callbacks and showDialog; it stays 0 until the first
     * response or tap, and showDialog changes nothing for 0.
     */
    private int privacySettings;
    /**
     * Replaced each time showDialog opens a new dialog; onClick and onDestroy only ever dismiss
     * the one held last.
     */
    private EmailYzDialog emailYzDialog;

    @Override
    protected int getSubContentLayout() {
        return R.layout.activity_privacy_setting;
    }



    @Override
    public void onContentCreate(Bundle savedInstanceState, View view) {
        super.onContentCreate(savedInstanceState, view);
        initTitle();
        initViews(view);
        loadRefresh();
    }
    @Override
    protected void doReload() {
        super.doReload();
        // In the shown code this is the only caller of requestData, so a reload is what fetches
        // the stored mode.
        requestData();
    }

     @Override
    protected void initTitle() {
        super.initTitle();
        setTitleText(R.string.privacy_setting_title);
        setTitleIcon(R.drawable.actionbar_back);
        enableBack(true);
    }

    private void initViews(View view) {
        rl_nicheng = (RelativeLayout) view.findViewById(R.id.rl_nicheng);
        rl_name = (RelativeLayout) view.findViewById(R.id.rl_name);
        rl_nimin = (RelativeLayout) view.findViewById(R.id.rl_nimin);

        ib_nicheng = (ImageButton) view.findViewById(R.id.ib_nicheng);
        ib_name = (ImageButton) view.findViewById(R.id.ib_name);
        ib_nimin = (ImageButton) view.findViewById(R.id.ib_nimin);

        rl_nicheng.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_nimin.setOnClickListener(this);
    }
    /**
     * 获取页面数据
     */
    private void requestData() {
        VolleyCallback volleyCallback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject response) {
                showContent();
                JSONObject result = response.getJSONObject("result");
                // fastjson's getIntValue returns 0 when the key is absent, which leaves every row
                // mark unchanged in showDialog.
                privacySettings = result.getIntValue("privacySettings");
                showDialog();
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                showContent();
                haveError(errorCode, errorInfo);
            }

        };
        VolleyHelper.getDefault().addRequestQueue(Server.getPrivacySet(), volleyCallback);
    }

    /**
     * Posts whatever privacySettings already holds, since onClick writes the field first; on error
     * the field keeps the tapped value while the row marks stay as they were.
     */
    private void updateData() {
        showProgress();
        VolleyCallback volleyCallback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject response) {
                showContent();
                showDialog();
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                showContent();
                haveError(errorCode, errorInfo);
            }

        };
        Map<String, String> params = new HashMap<>();
        // Sent as text, so tapping rl_name posts privacySettings=2.
        params.put("privacySettings", String.valueOf(privacySettings));
        VolleyHelper.getDefault().addRequestQueue(Server.privacySet(), volleyCallback, params);
    }

    @Override
    public void onDestroy() {
        // Only a dialog that is still showing is dismissed, so its window is not left attached
        // after the activity ends.
        if (emailYzDialog != null && emailYzDialog.isShowing()) {
            emailYzDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // These dialog cases share this listener with the three rows; the null check covers
            // clicks that arrive before any dialog has been created.
            case R.id.ib_close:
                if (emailYzDialog != null) {
                    emailYzDialog.dismiss();
                }
                break;
            case R.id.rl_nicheng:
                privacySettings = 1;
                updateData();
                break;
            case R.id.rl_name:
                privacySettings = 2;
                updateData();
                break;
            case R.id.rl_nimin:
                privacySettings = 3;
                updateData();
                break;
            case R.id.dialog_button_ok:
                if (emailYzDialog != null) {
                    emailYzDialog.dismiss();
                }
                // Mode 1 leads to UserNameActivity and mode 2 to PersonalDataActivity; showDialog
                // never opens a dialog for mode 3, so that mode needs no branch here.
                if (privacySettings == 1) {
                    Intent intent = new Intent(this, UserNameActivity.class);
                    startActivity(intent);
                }else if (privacySettings == 2) {
                    Intent intent = new Intent(this, PersonalDataActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.dialog_button_cancel:
                if (emailYzDialog != null) {
                    emailYzDialog.dismiss();
                }
                break;
        }
    }

    public void showDialog() {
        if (privacySettings == 1) {
            ib_nicheng.setVisibility(View.VISIBLE);
            ib_name.setVisibility(View.GONE);
            ib_nimin.setVisibility(View.GONE);
            // The prompt appears only when user data is loaded and the nickname is empty; with
            // null userDataInfo the row mark still moves but no dialog opens.
            if (AccountManager.getAccountManager().userDataInfo != null && StringUtil.isEmpty(AccountManager.getAccountManager().userDataInfo.nickName)) {
                emailYzDialog = EmailYzDialog.createDialog(this);
                emailYzDialog.show();
                // The texts are set after show(), and the description and OK labels differ between
                // modes 1 and 2.
                emailYzDialog.setDesTxt(this, R.string.privacy_dialog_nichen_desc, R.string.privacy_dialog_nichen_cancle, R.string.privacy_dialog_nichen_ok);
            }
        } else if (privacySettings == 2) {
            ib_name.setVisibility(View.VISIBLE);
            ib_nimin.setVisibility(View.GONE);
            ib_nicheng.setVisibility(View.GONE);
            // Mode 2 prompts only when isAuthentication is false, reusing the mode 1 cancel label.
            if (AccountManager.getAccountManager().userDataInfo != null && AccountManager.getAccountManager().userDataInfo.isAuthentication == false) {
                emailYzDialog = EmailYzDialog.createDialog(this);
                emailYzDialog.show();
                emailYzDialog.setDesTxt(this, R.string.privacy_dialog_name_desc, R.string.privacy_dialog_nichen_cancle, R.string.privacy_dialog_name_ok);
            }
        } else if (privacySettings == 3) {
            // Mode 3 has no precondition to check, so it only moves the mark.
            ib_nimin.setVisibility(View.VISIBLE);
            ib_name.setVisibility(View.GONE);
            ib_nicheng.setVisibility(View.GONE);
        }
    }

}
