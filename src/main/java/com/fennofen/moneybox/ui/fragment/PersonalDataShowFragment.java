/*
 * Shows a user's saved name, ID-card and bank-card details read-only, from a UserCardEntity passed
 * in the fragment arguments. findViewByIds reads the entity before initViews wires views and
 * listeners, and initViews ends by calling setData, so the "UserCardEntity" argument must be
 * present before the view is built. setData picks one of two notices from the entity's
 * authentication and binding flags. In the bound case it also shows a customer-service link and
 * hides the button group. The modify button swaps in PersonalDataInputFragment with the same
 * entity, and the charge button opens ChargeActivity and finishes the host.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.UserCardEntity;
import com.fennofen.moneybox.ui.dummy.ChargeActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.widget.ChargeErrorDialog;
import com.umeng.analytics.MobclickAgent;

public class PersonalDataShowFragment extends NetworkBaseFragment {

    private EditText name_edit, card_edit;
    private EditText et_bankcard_charge;
    private TextView tv_choose_bankcard;
    private LinearLayout bank_kefu;
    /**
     * Holds the name and ID-card fields, in that order, as filled in initViews.
     */
    private EditText[] edits=new EditText[2];
    private Button modify_data,charge;
    private LinearLayout ll_button_grp;
    private ImageView pd_notice_ll_iv;
    private TextView pd_notice_ll_tv;
    private UserCardEntity entity;
    private TextView callserviceview;
    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_show_personal_data;
    }

    @Override
    protected void findViewByIds(View mBaseView) {
        super.findViewByIds(mBaseView);
        Bundle cardEntityBundle = getArguments();
        // The entity is read here, before initViews, because setData and the click listeners
        // dereference it; a missing arguments bundle fails at this line.
        entity=(UserCardEntity) cardEntityBundle.get("UserCardEntity");
        initViews(mBaseView);
    }

    public void initViews(View rootView) {
        pd_notice_ll_iv = (ImageView) rootView.findViewById(R.id.pd_notice_ll_iv);
        pd_notice_ll_tv = (TextView) rootView.findViewById(R.id.pd_notice_ll_tv);
        edits[0] = name_edit = (EditText) rootView.findViewById(R.id.set_name);
        edits[1] = card_edit = (EditText) rootView.findViewById(R.id.set_id_card);
        name_edit.setLongClickable(false);//是否支持长按
        card_edit.setLongClickable(false);//是否支持长按
        bank_kefu = (LinearLayout) rootView.findViewById(R.id.bank_kefu);
        tv_choose_bankcard = (TextView) rootView.findViewById(R.id.tv_choose_bankcard);
        et_bankcard_charge = (EditText) rootView.findViewById(R.id.et_bankcard_charge);
        // The watcher is attached before setData fills the field, so the text set there also
        // passes through the watcher and is regrouped if longer than three characters.
        bankCardNumAddSpace(et_bankcard_charge);
        callserviceview = (TextView)rootView.findViewById(R.id.callserviceview);
        callserviceview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown first and its text set afterwards; each "|" in the entity's
                // content becomes a line break.
                ChargeErrorDialog chargeErrorDialog = ChargeErrorDialog.createDialog(getActivity(), R.layout.jiebang_bankcard_dialog);
                chargeErrorDialog.show();
                if (!StringUtil.isEmpty(entity.content)){
                	chargeErrorDialog.setDesTxt(entity.content.replace("|", "\n"));
                }
            }
        });
        ll_button_grp = (LinearLayout) rootView.findViewById(R.id.ll_button_grp);
        modify_data = (Button) rootView.findViewById(R.id.modify_data);
        charge = (Button)rootView.findViewById(R.id.charge);
        modify_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalDataInputFragment pdInputFragment = new PersonalDataInputFragment();
                Bundle cardEntityBundle = new Bundle();
                cardEntityBundle.putSerializable("UserCardEntity", entity);
                pdInputFragment.setArguments(cardEntityBundle);
                // commitAllowingStateLoss lets the swap go through even after the activity has
                // saved its state, at the cost of the transaction not being restored.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, pdInputFragment).commitAllowingStateLoss();
            }
        });
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCharge = new Intent(getActivity(),ChargeActivity.class);
        		startActivity(intentCharge);
        		// The host is finished right after starting ChargeActivity, so going back does not
        		// return here; the analytics event is sent afterwards with the same activity.
        		getActivity().finish();
        		MobclickAgent.onEvent(getActivity(), "personal_info_recharge");
            }
        });
        setData();
    }


    /**
     * Regroups the field's text into blocks of four separated by spaces on each edit, keeping the
     * cursor after the character just typed.
     */
    protected void bankCardNumAddSpace(EditText mEditText) {
        mEditText.addTextChangedListener(new TextWatcher() {
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;
            int location = 0,
                    konggeNumberB = 0;//location用来记录光标的位置

            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberC = 0;


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextLength = s.length();
                buffer.append(s.toString());

                // Reformatting is armed only when the length changed and exceeds three. The else
                // branch also stops recursion: during the setText in afterTextChanged this flag is
                // still true, so the nested call resets it and the nested afterTextChanged does
                // nothing.
                if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged)
                    isChanged = true;
                else
                    isChanged = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                // Spaces in the old text are counted so afterTextChanged can tell how many
                // separators the edit added.
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (isChanged) {
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    // All spaces are stripped first so that existing separators are not doubled.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // Indices 4, 9, 14 and 19 account for spaces already inserted. For
                        // example, "123456789" becomes "1234 5678 9". At most four spaces are
                        // added, so digits past the sixteenth stay in one block.
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }
                    // The cursor only moves forward when separators were added. For example,
                    // typing "5" after "1234" gives B=0 and C=1, so the cursor goes from 5 to 6,
                    // after "1234 5". Removing separators never moves it back.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // The position is clamped to the new text, because Selection.setSelection
                    // rejects an index outside it.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    mEditText.setText(str);
                    Editable etable = mEditText.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        });
    }

    /**
     * Turning off both focus modes makes the edit fields read-only, and the bank-name view stops
     * taking clicks.
     */
    private void setData() {
        //禁止编辑并获取焦点
        name_edit.setFocusable(false);
        name_edit.setFocusableInTouchMode(false);
        card_edit.setFocusable(false);
        card_edit.setFocusableInTouchMode(false);
        et_bankcard_charge.setFocusable(false);
        et_bankcard_charge.setFocusableInTouchMode(false);
        tv_choose_bankcard.setClickable(false);
        
        // The user name is written to shared preferences under "name" each time the details are
        // shown.
        SharedPreferenceUtil.saveString(getActivity(), "name", entity.userName);
        name_edit.setText(entity.userName);
        card_edit.setText(StringUtil.formatIdCard(entity.identityCard));
        et_bankcard_charge.setText(StringUtil.formatBankCard(entity.bankCardNo));
        tv_choose_bankcard.setText(entity.bankName);
        if (entity.authentication && entity.bindCard){
	        pd_notice_ll_tv.setText(getResources().getString(R.string.auth_and_bind));
	        pd_notice_ll_iv.setImageResource(R.drawable.bind);
	        bank_kefu.setVisibility(View.VISIBLE);
	        String jiebangtotal = getString(
	                R.string.jiebang_bankcard_total);
	        SpannableStringBuilder style = new SpannableStringBuilder(
	                jiebangtotal);
	        // The colour span runs from character 21 to the end, so the string resource must be at
	        // least 21 characters long or setSpan throws.
	        style.setSpan(
	                new ForegroundColorSpan(getActivity()
	                        .getResources().getColor(R.color.text_color_ns)),
	                21, jiebangtotal.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        callserviceview.setText(style);
	        // The button group is hidden only in this bound-and-authenticated branch; the other
	        // branch leaves its visibility untouched.
	        ll_button_grp.setVisibility(View.GONE);
	    }else{
	    	pd_notice_ll_iv.setImageResource(R.drawable.unbind);
	    	// Without a bound card, the notice text depends only on whether the user is
	    	// authenticated.
	    	if (entity.authentication){
	    		pd_notice_ll_tv.setText(getResources().getString(R.string.auth_and_unbind));
	    	}else{
	    		pd_notice_ll_tv.setText(getResources().getString(R.string.unauth));
	    	}
	    }
    }
}
