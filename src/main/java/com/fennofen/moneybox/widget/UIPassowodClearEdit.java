/*
 * Provides a text field with a cancel button that clears it, keeping a String copy of the text in
 * content. Only the two-argument constructor inflates the layout and attaches the watcher; the
 * other constructors leave the field and button null. After every edit the watcher refreshes
 * content, shows the button only while text is present, and attaches the button's click listener.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fennofen.moneybox.R;

public class UIPassowodClearEdit extends RelativeLayout {

	private EditText editText; // 文本输入框
	private String content; // 获得文本框的内容
	private ImageButton cancelbtn;

	public UIPassowodClearEdit(Context context) {
		super(context);
	}

	public UIPassowodClearEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UIPassowodClearEdit(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflated without a parent, so the layout params are given to addView instead: full
		// width, content height.
		View view = LayoutInflater.from(context).inflate(
				R.layout.uipassword_clearedit, null);
		cancelbtn = (ImageButton) view.findViewById(R.id.cancel);
		editText = (EditText) view.findViewById(R.id.edit);
		editText.addTextChangedListener(new EditTextLintener());
		RelativeLayout.LayoutParams rLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, rLayoutParams);
	}

	public class EditTextLintener implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		public void afterTextChanged(Editable s) {
			setContent(editText.getText().toString());
			if (editText.getText().toString().equals("")) {
				cancelbtn.setVisibility(View.GONE);
			} else {
				cancelbtn.setVisibility(View.VISIBLE);
			}
			// Attached again on every edit, so the button has no click handler until the text
			// first changes.
			cancelbtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					editText.setText("");

				}
			});
		}

	}

	/**
	 * Null until the text has changed once, since only the watcher sets it.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
