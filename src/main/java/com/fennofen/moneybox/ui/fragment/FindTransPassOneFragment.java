/*
 * First step of transaction-password recovery: it collects a name and an ID card number and hands
 * both to the identity confirmation fragment as arguments. Text watchers enable the next button
 * only when the name has at least two characters and the card exactly 18. They also show each
 * field's clear icon while it holds non-blank text. The action bar back control pops the back
 * stack.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.util.IdCardUtils;
import com.fennofen.moneybox.widget.UIPassword;

public class FindTransPassOneFragment extends BaseFragment {
	private Button btn;
	//姓名以及身份证号
	private EditText name_edit,card_edit;
	//用来存储姓名、身份证edit
	private EditText[] edits=new EditText[2];
	/**
	 * Parallel to edits: imgs[i] clears edits[i].
	 */
	private ImageView[] imgs=new ImageView[2];
	private ImageView nameclearimg,cardclearimg;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_one_password,container,false);
		initViews(view);
		return view;
	}

	public void initViews(View view){
		TextView tView = ((TextView)view.findViewById(R.id.tv_title_actionbar));
		tView.setText("找回交易密码");
		//返回上一级
		view.findViewById(R.id.left_actionbar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		name_edit = (EditText)view.findViewById(R.id.set_name);
		card_edit = (EditText)view.findViewById(R.id.set_id_card);
		edits[0] = name_edit;
		edits[1] = card_edit;
		//清除图片
		nameclearimg = (ImageView) view.findViewById(R.id.clearimg2);
		cardclearimg = (ImageView)view.findViewById(R.id.clearimg3);

		imgs[0] = nameclearimg;
		imgs[1] = cardclearimg;
		//不可复制以及剪切
		name_edit.setLongClickable(false);
		card_edit.setLongClickable(false);

		btn = (Button) view.findViewById(R.id.btn_setting_id_card);
		btn.setText("下一步");
		btn.setEnabled(false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a number passing IdCardUtils.isIdcard is forwarded. The name is passed
				// untrimmed, and this transaction is not added to the back stack.
				if (IdCardUtils.isIdcard(card_edit.getText().toString())){
					Bundle args = new Bundle();
					args.putInt("type",1);
					args.putString("fIdentityCardNo",card_edit.getText().toString());
					args.putString("userName",name_edit.getText().toString());
					Fragment fragment=new FindTransPassFirstFragment();
					fragment.setArguments(args);
					getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_activity,fragment).commitAllowingStateLoss();
				}else
					showToast("身份证格式不正确");
			}
		});
		/*两个edit都满足输入条件，即可点击*/
		for (int i=0;i<edits.length;i++){
			final int index = i;
			edits[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s,int start,int before,int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s,int start,int count,int after) { }

				@Override
				public void afterTextChanged(Editable s) {
					//当名字不少于2个字以及身份证号码满足条件时设置按钮可点击
					if ((edits[0].getText().toString().length() >= 2) && (edits[1].getText().toString().length() == 18)){
						btn.setEnabled(true);
					}else {
						btn.setEnabled(false);
					}
					//如果文本长度为0则清除图标消失
					if ("".equals(edits[index].getText().toString().trim())){
						imgs[index].setVisibility(View.GONE);
					}else {
						imgs[index].setVisibility(View.VISIBLE);
					}
				}
			});

			// This loop runs inside the outer loop, so each icon gets its listener twice. The
			// second replaces the first, and each listener clears the field at the same index.
			for (int j=0;j<imgs.length;j++){
				final int dex =j;
				imgs[j].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						edits[dex].setText("");
					}
				});
			}

		}
	}

	/**
	 * Forwards an edit-state flag from a UIPassword to the next button's enabled state.
	 */
	public class ButtonStuatusListener implements UIPassword.OnEditListener{
		@Override
		public void setButtonStuatus(boolean b) {
			btn.setEnabled(b);
		}
	}
}
