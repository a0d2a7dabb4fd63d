/*
 * Shows the user's identity name and ID number, taken from the "name" and "pID" intent extras. The
 * number is formatted and shown only when it is exactly 18 characters long. The phone link opens a
 * TipCallService dialog.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.IsShowLockEvent;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;
import com.fennofen.moneybox.ui.view.TipCallService;

public class UserIDCardActivity extends BaseActivity {

    private TextView titleView;
    private TextView tv_user_id_name;
    private TextView tv_user_id_card;
    private String name;
    private String pID;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_id_card);
        Intent intent =  getIntent();
        pID = intent.getStringExtra("pID");
        name = intent.getStringExtra("name");
        initView();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tv_title_actionbar);
        titleView.setText("我的身份信息");
        findViewById(R.id.left_actionbar).setOnClickListener(exitListener);
        tv_user_id_name = (TextView) findViewById(R.id.tv_user_id_name);
        tv_user_id_card = (TextView) findViewById(R.id.tv_user_id_card);
        tv_user_id_name.setText(name);
        // Any other length, or a missing extra, leaves tv_user_id_card with whatever text the
        // layout gives it.
        if (pID != null && pID.length() == 18) {
            tv_user_id_card.setText(StringUtil.formatIdCard(pID));
        }
        findViewById(R.id.tv_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TipCallService(UserIDCardActivity.this).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onEventMainThread(IsShowLockEvent event) {
        event.getIsShow();
    }
}
