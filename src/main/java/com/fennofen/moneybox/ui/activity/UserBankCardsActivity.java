/*
 * Shows the user's bound bank card using only what the caller passes in. onCreate reads the card
 * number, a bank name and a bank code from the launching Intent into fields. initView then reads
 * those fields rather than the Intent, so it must run after them. It picks a logo background from
 * the bank code, fills in a formatted card number and wires the service-phone link to a call
 * dialog.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.IsShowLockEvent;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;
import com.fennofen.moneybox.ui.view.TipCallService;

public class UserBankCardsActivity extends BaseActivity {


    private TextView titleView;

    private ImageView tv_bank_name;//开户银行
    private TextView tv_bank_card;//银行卡
    /**
     * These are copied from the Intent extras of the same names and are null when the caller
     * omitted that extra; mUserBankName is stored but never displayed.
     */
    private String mUserBankCard,mUserBankName,fBankCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initView, which looks up views in this layout.
        setContentView(R.layout.activity_user_bank_card);
        Intent intent = getIntent();
        mUserBankCard = intent.getStringExtra("mUserBankCard");
        mUserBankName = intent.getStringExtra("mUserBankName");
        fBankCode = intent.getStringExtra("fBankCode");
        initView();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tv_title_actionbar);
        titleView.setText("我的银行卡");
        findViewById(R.id.left_actionbar).setOnClickListener(exitListener);

        tv_bank_name = (ImageView) findViewById(R.id.tv_bank_name);
        tv_bank_card = (TextView) findViewById(R.id.tv_bank_card);


        // The code is matched case-insensitively against each known code in turn, so "CCB" and
        // "ccb" pick the same drawable. A null or unmatched code sets no background, so the image
        // keeps whatever the layout gives it. Each comparison matches the whole string, so "cmb"
        // and "cmbc" select different logos.
        if(fBankCode != null){
            if("boc".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_boc);
            }
            else if("ccb".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_ccb);
            }
            else if("icbc".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_icbc);
            }
            else if("cmb".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_cmb);
            }
            else if("bcom".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_bcom);
            }
            else if("citic".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_citic);
            }
            else if("spdb".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_spdb);
            }
            else if("cib".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_cib);
            }
            else if("gdb".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_gdb);
            }
            else if("pab".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_pab);
            }
            else if("hxb".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_hxb);
            }
            else if("ceb".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_ceb);
            }
            else if("post".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_post);
            }
            else if("abc".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_abc);
            }

            else if("cmbc".equalsIgnoreCase(fBankCode)){
                tv_bank_name.setBackgroundResource(R.drawable.bank_cmbc);
            }


//                    BOC:中国银行
//                    CCB:建设银行
//                    ICBC:工商银行
//                    CMB:招商银行
//                    BCOM:交通银行
//                    CITIC:中信银行
//                    SPDB:浦发银行
//                    CIB:兴业银行
//                    GDB:广发银行
//                    PAB:平安银行
//                    HXB:华夏银行
//                    CEB:光大银行
//                    POST:中国邮政

        }

        // The number is formatted only when it is longer than 10 characters; a shorter or missing
        // number leaves the text view as the layout defines it.
        if(mUserBankCard!=null){
            if(mUserBankCard.length() > 10){
                tv_bank_card.setText(StringUtil.formatBankCard(mUserBankCard));
            }
        }

        // Each tap builds a new TipCallService dialog bound to this activity and shows it.
        findViewById(R.id.tv_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipCallService tipDialog = new TipCallService(UserBankCardsActivity.this);
                tipDialog.show();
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
