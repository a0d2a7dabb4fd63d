/*
 * Collects a user's name, ID number, bank card number and bank, checks them, and submits them to
 * the server. Setup starts with findViewByIds, which reads the UserCardEntity argument, clears the
 * bank lookup result, requests the bank list, wires every field and then prefills from the entity.
 * Tapping the bank label looks the bank up from the card number and falls back to a picker dialog
 * built from the bank list. Saving validates each field, posts it, then writes the values into the
 * entity and replaces this screen with PersonalDataShowFragment. The static fields are the state
 * this fragment shares with its static nested dialog.
 */
package com.fennofen.moneybox.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.BankAdatper;
import com.fennofen.moneybox.bean.BankCardInfoBean;
import com.fennofen.moneybox.bean.BankCodeBean;
import com.fennofen.moneybox.bean.UserCardEntity;
import com.fennofen.moneybox.ui.dummy.SimpleTextWatcher;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.IdCardUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PersonalDataInputFragment extends NetworkBaseFragment {

    private EditText name_edit;
    private EditText card_edit;
    /**
     * Static so the static BankListDialogFragment can write the picked bank name into it; its text
     * is also the bank name sent on save.
     */
    private static TextView tv_choose_bankcard;
    private EditText et_bankcard_charge;
    /**
     * Parallel to imgs: index 0 is the name field and index 1 the ID field, and imgs[i] is the
     * clear icon for edits[i].
     */
    private EditText[] edits = new EditText[2];
    private ImageView[] imgs = new ImageView[2];
    private Button mActionBtn;
    /**
     * Stays null until the getBankList response arrives; the dialog's adapter and its click
     * handler read it.
     */
    private static List<BankCodeBean> bankList;
    private String bankname, bankcard;

    /**
     * Filled either from the card lookup response or by a pick in the dialog; save takes the bank
     * code from bankCodeData here when it is not null.
     */
    private static BankCardInfoBean bankCardInfo;
    private UserCardEntity userCardentity;
    /**
     * Chosen at save time, then copied into the entity when the save succeeds.
     */
    private String bankCode;
    private ImageView clear_bankcard;


    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_input_personal_data;
    }

    @Override
    protected void doReload() {
        super.doReload();

    }

    @Override
    protected void findViewByIds(View parent) {
        super.findViewByIds(parent);

        // The entity must have been put in the arguments under this key; setData skips prefilling
        // when it is null.
        userCardentity = (UserCardEntity) getArguments().get("UserCardEntity");
        // The bank info is static, so a value from an earlier visit is cleared here.
        bankCardInfo = null;

        // The request only fills bankList when it returns, so it can start before the views exist.
        getBankList();

        initViews(parent);
    }


    /**
     * 设置各Edittext的监听器,当Edittext中有文字时,右则出现删除文字按钮; 输入内容都满足条件时,才能保存
     */
    public void initViews(View rootView) {

        edits[0] = name_edit = (EditText) rootView.findViewById(R.id.set_name);
        edits[1] = card_edit = (EditText) rootView.findViewById(R.id.set_id_card);


        imgs[0] = (ImageView) rootView.findViewById(R.id.clearimg2);
        imgs[1] = (ImageView) rootView.findViewById(R.id.clearimg3);


        // With long-press off, the copy/paste action menu can't be opened on these fields.
        name_edit.setLongClickable(false);
        card_edit.setLongClickable(false);

        for (int i = 0; i < edits.length; i++) {
            final int index = i;
            edits[i].addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {


                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // mActionBtn is assigned later in initViews, so this needs setData to run
                    // after that assignment, as it does at the end.
                    mActionBtn.setEnabled(isEnableSave());

                    // Whitespace-only text counts as empty, so the clear icon stays hidden.
                    if ("".equals(edits[index].getText().toString().trim())) {
                        imgs[index].setVisibility(View.GONE);
                    } else {
                        imgs[index].setVisibility(View.VISIBLE);
                    }

                }
            });

            for (int j = 0; j < imgs.length; j++) {
                final int dex = j;
                imgs[j].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        edits[dex].setText("");
                    }
                });

            }
        }


        // 银行卡输入框及银行选择的监听器
        tv_choose_bankcard = (TextView) rootView.findViewById(R.id.tv_choose_bankcard);
        et_bankcard_charge = (EditText) rootView.findViewById(R.id.et_bankcard_charge);
        et_bankcard_charge.setLongClickable(false);
        // This formatter is registered before the listener below, so it runs first on each change.
        bankCardNumAddSpace(et_bankcard_charge);


        clear_bankcard = (ImageView) rootView.findViewById(R.id.clear_bankcard_charge);
        et_bankcard_charge.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                super.onTextChanged(cs, start, before, count);
                // Any edit to the card number clears the chosen bank and forces a new lookup. The
                // label's own listener then re-checks the save button.
                tv_choose_bankcard.setText("");
                if (cs.length() == 0) {
                    clear_bankcard.setVisibility(View.GONE);
                } else {
                    clear_bankcard.setVisibility(View.VISIBLE);
                }

                mActionBtn.setEnabled(isEnableSave());
            }
        });
        clear_bankcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_bankcard_charge.setText("");
                tv_choose_bankcard.setText("");
            }
        });


        // A bank set by the lookup, by the dialog or by setData changes the label, and each change
        // re-checks whether save is allowed.
        tv_choose_bankcard.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                super.onTextChanged(cs, start, before, count);
                mActionBtn.setEnabled(isEnableSave());
            }
        });



        tv_choose_bankcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces come only from the 4-digit grouping, so removing them gives the raw
                // digits.
                bankcard = et_bankcard_charge.getText().toString().replaceAll(" ", "");

                if (bankcard == null || "".equals(bankcard)) {
                    showToast("请输入银行卡号");
                } else if (bankcard.length() < 13) {
                    showToast("银行卡号格式有误");
                } else {

                    showProgress();
                    VolleyCallback callback = new VolleyCallback() {

                        @Override
                        public void onResponse(JSONObject json) {
                            showContent();
                            JSONObject result = json.getJSONObject("result");
                            bankCardInfo = JSON.parseObject(result.toString(), BankCardInfoBean.class);
                            // A lookup that names the card fills the label straight away.
                            // Otherwise the user picks from the preloaded list, and when that list
                            // is empty or missing only a toast is shown.
                            if (bankCardInfo != null && bankCardInfo.cardInfoData != null && !StringUtil.isEmpty(bankCardInfo.cardInfoData.card_name)) {
                                tv_choose_bankcard.setText(bankCardInfo.cardInfoData.card_name);

                            } else if (bankList != null && bankList.size() > 0) {
                                BankListDialogFragment dialog = new BankListDialogFragment();
                                dialog.show(getActivity().getSupportFragmentManager(), "banklistdialog");
                            } else {
                                showToast("请求银行列表数据出错");
                            }

                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // A failed lookup still offers the manual list when it has loaded, so
                            // an error is reported only when there is no list.
                            showContent();
                            if (bankList != null && bankList.size() > 0) {
                                BankListDialogFragment dialog = new BankListDialogFragment();
                                dialog.show(getActivity().getSupportFragmentManager(), "banklistdialog");
                            } else {
                                haveError(errorCode, message);
                            }

                        }
                    };
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("bankCardNo", bankcard);
                    VolleyHelper.getDefault().addRequestQueue(com.base.http.config.Server.getBankCardInfoURL(), callback, map);

                }
            }
        });


        // 保存按钮的点击监听器
        mActionBtn = (Button) rootView.findViewById(R.id.btn_save);
        // The button is only enabled by the isEnableSave checks in the text listeners. The click
        // handler repeats stricter checks.
        mActionBtn.setEnabled(false);
        mActionBtn.setTag(Boolean.valueOf(false));
        mActionBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                final String name = name_edit.getText().toString().trim();
                // Matches one or more CJK characters, an optional single period, then one or more
                // CJK characters. That makes two CJK characters the shortest match, and a name
                // containing a space fails.
                String reg_charset = "^[\u4e00-\u9fa5]+[.]?[\u4e00-\u9fa5]+$";// 姓名格式
                Pattern p = Pattern.compile(reg_charset);
                boolean nameValid = p.matcher(name).matches();

                // The length test comes first, so a single character gets the length message
                // rather than the format one.
                if (name.length() < 2) {
                    showToast("姓名长度要大于两位");
                } else if (!nameValid) {
                    showToast("姓名格式不正确");
                } else if (!IdCardUtils.isIdcard(card_edit.getText().toString())) {
                    showToast("身份证格式不正确");
                } else {
                    bankcard = et_bankcard_charge.getText().toString().replaceAll(" ", "");

                    if (bankcard == null || "".equals(bankcard)) {
                        showToast("请输入银行卡号");
                    } else if (bankcard.length() < 13) {
                        showToast("银行卡号格式有误");
                    } else {
                        // The label text is sent as the bank name, whether it came from the
                        // lookup, the dialog or the entity.
                        bankname = tv_choose_bankcard.getText().toString();
                        if (bankname == null || "".equals(bankname)) {
                            showToast("请选择银行");
                        } else {
                            showProgress();
                            VolleyCallback callback = new VolleyCallback() {

                                @Override
                                public void onResponse(JSONObject json) {
                                    showContent();
                                    showToast("保存信息成功");

                                    // Kept in shared preferences under "name"; setData writes the
                                    // same key.
                                    SharedPreferenceUtil.saveString(getActivity(), "name", name);
                                    //保存数据进行状态跳转
                                    userCardentity.userName = name;
                                    userCardentity.identityCard = card_edit.getText().toString();
                                    userCardentity.bankCardNo = bankcard;
                                    userCardentity.bankName = bankname;
                                    userCardentity.bankCode = bankCode;

                                    PersonalDataShowFragment fragment = new PersonalDataShowFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("UserCardEntity", userCardentity);
                                    fragment.setArguments(bundle);

                                    // The response arrives asynchronously, possibly after the
                                    // activity's state is saved, and commitAllowingStateLoss lets
                                    // the replace go ahead anyway.
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, fragment).commitAllowingStateLoss();

                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    showContent();
                                    haveError(errorCode, message);
                                }
                            };

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", name);
                            map.put("idCardNo", card_edit.getText().toString());
                            map.put("bankCardNo", bankcard);
                            map.put("bankName", bankname);

                            // A lookup or dialog result wins. Without one, the bank code the
                            // entity already held is reused. The value is set before the request
                            // is queued, and onResponse copies this same value into the entity.
                            if (bankCardInfo != null) {
                                bankCode = bankCardInfo.bankCodeData.bank_code;
                            } else {
                                bankCode = userCardentity.bankCode;
                            }
                            map.put("bankCode", bankCode);
                            VolleyHelper.getDefault().addRequestQueue(com.base.http.config.Server.getImproveIdentityInfoURL(), callback, map);


                        }
                    }
                }
            }
        });

        setData();
    }

    /**
     * Looser than the save checks: the name needs 2 untrimmed characters, the ID exactly 18
     * characters, the card at least 13 digits once spaces are removed, and the bank label must not
     * be empty.
     */
    public boolean isEnableSave() {
        return edits[0].getText().toString().length() >= 2 && edits[1].getText().toString().length() == 18 &&
                et_bankcard_charge.getText().toString().replaceAll(" ", "").length() >= 13 && !StringUtil.isEmpty(tv_choose_bankcard.getText().toString());
    }

    /**
     * Groups the card number as 4-digit blocks split by spaces and keeps the cursor after the
     * typed character. beforeTextChanged counts the existing spaces. onTextChanged copies the new
     * text and decides whether to reformat. afterTextChanged rebuilds the text and writes it back.
     */
    protected void bankCardNumAddSpace(EditText mEditText) {
        EditText editText = mEditText;
        editText.addTextChangedListener(new TextWatcher() {
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;//记录光标的位置

            private char[] tempChar;

            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // The space count taken before the edit is compared later with the spaces
                // inserted, to move the cursor.
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextLength = s.length();

                buffer.append(s.toString());
                // Formatting is skipped when the length did not change, when the text is 3
                // characters or fewer, or when the change came from this watcher's own setText. In
                // that last case the flag is cleared so the next user edit is formatted again.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    // Read before setText, which moves the cursor.
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    // Strips every space so the grouping is rebuilt from the digits alone.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // Indexes 4, 9, 14 and 19 are the gaps after each 4 digits plus the spaces
                        // before them. That gives at most four spaces, so digits past the 20th are
                        // not grouped. Example: "12345" becomes "1234 5" with one space inserted.
                        if ((index == 4 || index == 9 || index == 14 || index == 19)) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // In the example, spaces go from 0 to 1, so a cursor at 5 moves to 6. Deleting
                    // never moves the cursor back.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Keeps the cursor within the new text so setSelection gets a valid offset.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // This setText calls the watcher again. Since isChanged is still true, that
                    // nested onTextChanged only clears the flag and the nested afterTextChanged
                    // does nothing.
                    mEditText.setText(str);
                    Editable etable = mEditText.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        });
    }

    /**
     * 隐藏键盘的方法,所需参数为Activity中某一View的实例对象
     */
    public void myOnClick(View v) {
        // Hides the soft keyboard using the window token of the given view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void getBankList() {
        VolleyCallback callback = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject data) {
                // The response's "list" array replaces the whole shared list.
                bankList = JSON.parseArray(data.getJSONArray("list").toString(), BankCodeBean.class);
            }

            @Override
            public void onError(int errorCode, String message) {
                haveError(errorCode, message);

            }
        };
        VolleyHelper.getDefault().addRequestQueue(Server.queryBankList(), callback);
    }

    /**
     * Because it is static, it reaches the fragment's data only through the static bankList,
     * bankCardInfo and tv_choose_bankcard.
     */
    public static class BankListDialogFragment extends DialogFragment {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // 使用Builder 来建立Alert 对象
            BankAdatper adapter = new BankAdatper(getActivity(), bankList);

            DialogInterface.OnClickListener listClicklistenr = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // After a failed lookup there is no result object yet. A new one is created
                    // that holds only the picked bank.
                    if (bankCardInfo == null) {
                        bankCardInfo = new BankCardInfoBean();
                    }
                    bankCardInfo.bankCodeData = bankList.get(which);
                    // Setting the label fires its listener, which re-checks the save button.
                    tv_choose_bankcard.setText(bankCardInfo.bankCodeData.bank_name);
                }
            };
            return new AlertDialog.Builder(getActivity()).setAdapter(adapter, listClicklistenr).setTitle(R.string.please_select_bank).create();
        }
    }

    /**
     * Prefills the form from the entity. Each setText fires the listeners above, which update the
     * clear icons and the save button.
     */
    private void setData() {
        if (userCardentity != null) {

            if (!StringUtil.isEmpty(userCardentity.userName)) {
                SharedPreferenceUtil.saveString(getActivity(), "name", userCardentity.userName);
            }

            // The stored name is shown only when StringUtil.isNumeric says it is not numeric.
            if (!StringUtil.isNumeric(userCardentity.userName)) {
                name_edit.setText(userCardentity.userName);
            }
            card_edit.setText(userCardentity.identityCard);
            et_bankcard_charge.setText(userCardentity.bankCardNo);
            // This must come after the card number is set, because setting the number clears the
            // bank label.
            tv_choose_bankcard.setText(userCardentity.bankName);

            // For an authenticated user the name and ID are locked. Their clear icons are hidden
            // here, after the setText calls above made them visible.
            if (userCardentity.authentication) {
                name_edit.setFocusable(false);
                name_edit.setFocusableInTouchMode(false);
                card_edit.setFocusable(false);
                card_edit.setFocusableInTouchMode(false);
                imgs[0].setVisibility(View.GONE);
                imgs[1].setVisibility(View.GONE);
            }
        }
    }
}
