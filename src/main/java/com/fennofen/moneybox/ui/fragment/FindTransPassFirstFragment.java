/*
 * Second identity step of transaction-password recovery: it asks for a name and an ID card number
 * and checks them against the pair passed in the fragment arguments. Text watchers toggle each
 * field's clear icon and keep the next button enabled only while both fields hold text and the
 * card field has at least 15 characters. A valid, matching submission stacks the SMS verification
 * fragment on top; otherwise a toast is shown.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.dummy.SimpleTextWatcher;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.util.IdCardUtils;

public class FindTransPassFirstFragment extends BaseFragment {
    private EditText nameView,cardView;
    /**
     * edits and imgs are parallel arrays: index 0 is the name field and its clear icon, and index
     * 1 is the card field and its icon. The listeners below rely on that pairing.
     */
    private EditText[] edits = new EditText[2];
    private ImageView[] imgs = new ImageView[2];
    private Button nextButton;
    private String fIdentityCardNo;
    private String userName;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_findtranspas_first,container,false);
        // The fragment must be created with arguments, because getArguments() is dereferenced
        // directly; missing keys fall back to an empty string.
        fIdentityCardNo = getArguments().getString("fIdentityCardNo","");
        userName = getArguments().getString("userName","");
        edits[0] = nameView = (EditText)view.findViewById(R.id.nameedit);
        edits[1] = cardView = (EditText)view.findViewById(R.id.cardedit);
        imgs[0] = (ImageView)view.findViewById(R.id.clearimg1);
        imgs[1] = (ImageView)view.findViewById(R.id.clearimg2);
        nextButton = (Button)view.findViewById(R.id.find_next1);
        nextButton.setEnabled(false);
        // Disabling long-click suppresses the copy and paste menu on the card field.
        cardView.setLongClickable(false);

        for (int i=0;i<imgs.length;i++){
            final int j =i;
            imgs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText is called only when there is text, so the watchers below run only
                    // when something is actually removed.
                    if (!"".equals(edits[j].getText().toString()))
                        edits[j].setText("");
                }
            });
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IdCardUtils.isIdcard(cardView.getText().toString())) {
                    // Blocking clicks for one second keeps a double tap from adding the next
                    // fragment twice.
                    nextButton.setClickable(false);
                    nextButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setClickable(true);
                        }
                    },1000);
                    // Only the name is trimmed; the card number must match the argument exactly,
                    // including any spaces.
                    String username = nameView.getText().toString().trim();
                    String idcard = cardView.getText().toString();
                    // The next fragment is added over this one and put on the back stack, so Back
                    // returns here.
                    if (username.equals(userName) && idcard.equals(fIdentityCardNo))
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_activity, new FindTransPassSecondFragment()).addToBackStack(null).commitAllowingStateLoss();
                    else
                        Toast.makeText(getActivity(), "用户对应信息错误", 1000).show();
                }else {
                    showToast("身份证格式不正确");
                }
            }
        });
        for (int i=0;i<edits.length;i++){
            final int index=i;
            edits[i].addTextChangedListener(new SimpleTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    if ("".equals(edits[index].getText().toString()))
                        imgs[index].setVisibility(View.GONE);
                    else
                        imgs[index].setVisibility(View.VISIBLE);
                    //长度不够则设置button为不可点击
                    if (cardView.getText().toString().length() < 15)
                        nextButton.setEnabled(false);
                    else
                        nextButton.setEnabled(true);
                    // The loop overrides the length check above: any empty field disables the
                    // button and stops the loop, otherwise the button is enabled only for 15 or
                    // more card characters. Example: name "ab" with a 14-character card leaves it
                    // disabled, a 15th character enables it, and clearing the name disables it
                    // again.
                    for (int j=0;j<edits.length;j++){
                        //任一输入为空时
                        if ("".equals(edits[j].getText().toString())) {
                            nextButton.setEnabled(false);
                            break;
                        }else {
                            nextButton.setEnabled(cardView.getText().toString().length() >= 15);
                        }
                    }
                }
            });
        }
        return view;
    }
}
