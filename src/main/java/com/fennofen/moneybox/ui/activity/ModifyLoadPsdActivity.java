/*
 * Lets the user change the login password through three fields: old, new and confirm. The submit
 * button is enabled only while all three fields hold at least 6 characters. On click, the input is
 * trimmed, checked and sent as old and new password through VolleyHelper. The callback turns the
 * result into Handler messages, which show a status dialog; on success the screen closes 1.5
 * seconds later. The `message` and `dialog` fields carry the failure text and the current dialog
 * from the callback to the Handler.
 */
package com.fennofen.moneybox.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码
 */
public class ModifyLoadPsdActivity extends NetworkBaseActivity implements View.OnClickListener{
	
	private EditText oldpass_edit,newpass_edit,agin_edit;
	private Button sureButton;
	/**
	 * Failure text shown by Handler cases 1 and 2, so it must be set before either message is
	 * sent.
	 */
	private String message;
	
	//3个输入框作为编辑监听
	private EditText[] edits = new EditText[3];
	//3个文本框右边删除的按钮
	private ImageView[] imgs = new ImageView[3];
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_modifypsd;
	}
	
	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		initViews();
		initTitle();
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText("修改登录密码");
		enableBack(true);
	}
	
	private void initViews(){
		// Each field goes both into its named field and into `edits`, so the index-based listeners
		// below can reach it; the indexes line up with `imgs`.
		edits[0] = oldpass_edit = (EditText) findViewById(R.id.oldpass_edit);
		edits[1] = newpass_edit = (EditText) findViewById(R.id.newpass);
		edits[2] = agin_edit = (EditText) findViewById(R.id.agin_newpass);
		//文本框后的清空图标
		imgs[0] = (ImageView) findViewById(R.id.clearimg1);
		imgs[1] = (ImageView) findViewById(R.id.clearimg2);
		imgs[2] = (ImageView) findViewById(R.id.clearimg3);
		
		// With long click disabled, the selection menu with copy and paste does not open on the
		// password fields.
		oldpass_edit.setLongClickable(false);
		newpass_edit.setLongClickable(false);
		agin_edit.setLongClickable(false);
		
		sureButton = (Button) findViewById(R.id.sure_modify_btn);
		sureButton.setOnClickListener(this);
		// The button starts disabled, and only the text watchers enable it.
		sureButton.setEnabled(false);
		
		for (int i = 0; i < edits.length; i++) {
			// A final copy of `i`, so each watcher toggles only the clear icon at its own index.
			final int index = i;
			edits[i].addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Every field's change rechecks all three lengths: lengths 6, 6 and 5 keep the
					// button off. Raw length is used, so spaces count here, although onClick
					// strips them.
					if(edits[0].getText().toString().length() >= 6 && 
							edits[1].getText().toString().length() >= 6 && edits[2].getText().toString().length() >=6){
						sureButton.setEnabled(true);	
					}else {
						sureButton.setEnabled(false);
					}
					// Whitespace-only text counts as empty, so "   " hides the icon.
					if("".equals(edits[index].getText().toString().trim())){
						imgs[index].setVisibility(View.GONE);
					}else {
						imgs[index].setVisibility(View.VISIBLE);
					}
				
				
			}
		});
		// This loop runs inside the outer loop, once per field. setOnClickListener keeps only the
		// last listener, so each icon ends with one listener that clears the field at the same
		// index.
		for (int j = 0; j < imgs.length; j++) {
			final int dex = j;
			imgs[j].setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Clearing fires that field's watcher, which hides the icon and disables the
					// button.
					edits[dex].setText("");
				}
			});
		}
	}	
}
/**
* 修改密码
*/
private void modifyPass(){
	// A true `result` sends 0. A false one sets `message` and sends 1. An exception only hides
	// progress and re-enables the button, with no dialog.
	VolleyCallback callBack = new VolleyCallback() {
		
		@Override
		public void onResponse(JSONObject response) {
			try {
				if(response.getBooleanValue("result")){
					handler.sendEmptyMessage(0);
					// After success the button stays inert until the delayed finish.
					sureButton.setClickable(false);
				}else {
					message = "密码修改失败";
					handler.sendEmptyMessage(1);
					sureButton.setClickable(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showContent();
				sureButton.setClickable(true);
			}
		}
		
		@Override
		public void onError(int errorCode, String errorMessage) {
			// Errors show the dialog directly rather than through the Handler.
			showContent();
			sureButton.setClickable(true);
			stuatusDialog(errorMessage,R.drawable.show_fail);
		}
	};
	
	// String.trim strips all leading and trailing characters up to U+0020, such as tabs. The
	// checks in onClick strip spaces only.
	Map<String, String> map = new HashMap<String, String>();
	map.put("oldLoginPwd", oldpass_edit.getText().toString().trim());
	map.put("newLoginPwd", newpass_edit.getText().toString().trim());
	VolleyHelper.getDefault().addRequestQueue(Server.getModifyLoginPassword(), callBack, map);
}

/**
 * The most recently shown status dialog; case 3 dismisses it before finishing.
 */
private Dialog dialog;
/**
 * 状态变化
 */
android.os.Handler handler = new android.os.Handler(){
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			showContent();
			stuatusDialog("密码修改成功!",R.drawable.show_success);
			// Queues case 3, so the success dialog stays up for 1500 ms before the dialog is
			// dismissed and the activity finishes.
			handler.sendEmptyMessage(3);
			break;
		case 1:
			showContent();
			stuatusDialog(message,R.drawable.show_fail);
			break;
		case 2:
			showContent();
			stuatusDialog(message,R.drawable.show_fail);
			break;
			//消失
		case 3:
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					finish();
				}
			},1500);
			break;
		default:
			showContent();
			break;
		}
	};
};



@Override
public void onClick(View v) {
	
	switch (v.getId()) {
	case R.id.sure_modify_btn:
		//输入去除首尾空格
		String oldpass = deleteStrBeginEnd(oldpass_edit.getText().toString(), " ");
		String newpass = deleteStrBeginEnd(newpass_edit.getText().toString(), " ");
		String agin = deleteStrBeginEnd(agin_edit.getText().toString(), " ");
		if("".equals(oldpass)){
			showToast("旧密码不能为空");
		}else if("".equals(newpass)){
			showToast("新密码不能为空");	
		}else if("".equals(agin)){
			showToast("确认密码不能为空");
		}else {
			char msgs[] = oldpass.toCharArray();
			char newchars[] = newpass.toCharArray();
			char gains[] = agin.toCharArray();
			for (char c : msgs) {
				// Each character is tested alone against U+4E00 to U+9FA5; any one match rejects
				// the field, while ASCII letters and digits pass.
				if(Character.toString(c).matches("[\\u4E00-\\u9FA5]+")){
					showToast("旧密码不能包含中文");
					return;
				}
			}
			for (char d : newchars) {
				if(Character.toString(d).matches("[\\u4E00-\\u9FA5]+")){
					showToast("新密码不能包含中文");
					return;
				}
			}
			for (char e : gains) {
				if(Character.toString(e).matches("[\\u4E00-\\u9FA5]+")){
					showToast("确认密码不能包含中文");
					return;
				}
			}
			// New and confirm are compared after space stripping, so "abc123 " equals "abc123".
			if(newpass.equals(agin.toString())){
				showProgress();
				// Blocks a second submit while the request is pending. The failure paths in
				// modifyPass make the button clickable again.
				v.setClickable(false);
				modifyPass();
			}else {
				showToast("新密码和确认密码不一致");
			}
		}
		break;
	default:
		break;
	}
}

/**
 * 状态解析的综合用户状态dialog
 */
private void stuatusDialog(String title_name,int img_id){
	// Each call builds a new Dialog and overwrites `dialog`, so case 3 can dismiss only the latest
	// one.
	LayoutInflater inflater = LayoutInflater.from(this);
	View outerView = inflater.inflate(R.layout.sucess_fail_dialog, null);
	RelativeLayout sfLayout=(RelativeLayout) 
			outerView.findViewById(R.id.relative_layout);
	TextView titleview=(TextView)sfLayout.findViewById(R.id.titlestr);
	ImageView iconImage=(ImageView)sfLayout.findViewById(R.id.title_icon);
	
	titleview.setText(title_name);
	iconImage.setImageResource(img_id);
	
	dialog=new Dialog(this, R.style.activitydialog);
	// Tapping outside closes the dialog early; case 3 checks isShowing before dismissing.
	dialog.setCanceledOnTouchOutside( true);	
	dialog.setContentView(sfLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
	dialog.show();
}
/** 
 * 去掉开头和结尾指定的字符串
 * @param source
 *            源字符串 
 * @param c
 *            指定的字符串
 * @return 去掉开头和结尾指定的字符串
 */
public String deleteStrBeginEnd(String source,String c) {
	// Drops one character per pass, which matches `c` only when it is one character long. "  ab "
	// becomes "ab".
	while( source.startsWith(c)){
		source=source.substring(1,source.length());
	}
	while( source.endsWith(c)){
		source=source.substring(0,source.length()-1);
	}
	return source;
	}
}
