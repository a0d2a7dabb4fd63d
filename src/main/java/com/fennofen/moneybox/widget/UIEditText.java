/*
 * Combines a prompt label, an EditText, a clear icon and two divider lines into one field,
 * configured from UIEditText XML attributes. A text watcher shows the clear icon only while the
 * field holds text, and it forwards every change to the optional input listener. Tapping the icon
 * empties the field, refocuses it and notifies the close listener. Most public methods forward
 * straight to the inner EditText, so callers reach it only through this wrapper.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.support.v7.widget.TintTypedArray;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.NLog;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.dummy.SimpleTextWatcher;

public class UIEditText extends RelativeLayout {
	private EditText input;
	private ImageView clear;
	private OnCloseListener closeListener;
	private OnInputTextListener inputListener;

	public interface OnCloseListener {
		public void onClose();
	}
	
	public interface OnInputTextListener {
		public void onInputTextChange(CharSequence str);
	}

	public UIEditText(Context context) {
		this(context, null);
	}
	
	public UIEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}
	
	public void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_ui_edit_text, this, true);
		
		clear = (ImageView)findViewById(R.id.iv_widget_ui_edittext);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher below, which hides this icon again.
				input.setText("");
				input.setFocusable(true);
				input.setFocusableInTouchMode(true);
				input.requestFocus();
				if (closeListener != null) {
					closeListener.onClose();
				}
			}
		});
		
		View line1 = findViewById(R.id.line1_widget_ui_edittext);
		View line2 = findViewById(R.id.line2_widget_ui_edittext);
		
		TextView prompt = (TextView)findViewById(R.id.tv_widget_ui_edittext);
		input = (EditText)findViewById(R.id.et_widget_ui_edittext);
		input.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				clear.setVisibility((cs.length() == 0) ? View.GONE : View.VISIBLE);
				if (inputListener != null) {
					inputListener.onInputTextChange(cs);
				}
			}
		});
		
		TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(context, attrs,
				R.styleable.UIEditText, 0, 0);
		// The finally block returns the typed array even if a read throws.
		try {
			boolean enable = typedArray.getBoolean(2, true);
			boolean top_line = typedArray.getBoolean(6, true);
			boolean bottom_line = typedArray.getBoolean(7, true);

			// When both line attributes stay true, a false enable hides both lines. Once either
			// attribute is false, enable is ignored; for example, top true, bottom false and
			// enable false hides only line2.
			if (top_line && bottom_line) {
				if (!enable) {
					line1.setVisibility(View.GONE);
					line2.setVisibility(View.GONE);
				}
			} else {
				if (!top_line) {
					line1.setVisibility(View.GONE);
				}
				if (!bottom_line) {
					line2.setVisibility(View.GONE);
				}
			}

			String content = typedArray.getString(3);
			prompt.setText(content);

			String hint = typedArray.getString(4);
			input.setHint(hint);
			
			// Without the attribute the input type from the layout is kept.
			if (typedArray.hasValue(1)) {
				int inputType = typedArray.getInt(1, 0);
				input.setInputType(inputType);
			}
			int maxLength = typedArray.getInt(8, -1);
			// a negative length means no limit was given
			if (maxLength >= 0) {
				// Replaces any filters from the layout with a single length cap; a value of 0
				// allows no input.
				InputFilter[] filters = {
					new InputFilter.LengthFilter(maxLength)
				};
				input.setFilters(filters);
			}
			
			boolean autoFocus = typedArray.getBoolean(5, false);
			if (autoFocus) {
				input.requestFocus();
				input.setFocusable(true);
				input.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT is only a request, so the system may still leave the keyboard
				// hidden.
				imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
				NLog.d("UIEditText", "input show");
			}
			
			String digits = typedArray.getString(9);
			if (digits != null) {
                // Replaces the key listener, so only characters in this string can be typed.
                input.setKeyListener(DigitsKeyListener.getInstance(digits));
			}

		} finally {
			typedArray.recycle();
		}
	}
	
	public void setCloseClickListener(OnCloseListener listener) {
		closeListener = listener;
	}
	
	public void setOnInputTextListener(OnInputTextListener listener) {
		inputListener = listener;
	}
	
	public void addTextChangedListener(TextWatcher watcher) {
		input.addTextChangedListener(watcher);
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		// Listens to the inner EditText's focus rather than this container's.
		input.setOnFocusChangeListener(listener);
	}
	
	public boolean requestEditTextFocus() {
		return input.requestFocus();
	}
	
	public void clearEditTextFocus()
	{
		input.clearFocus();
	}
	
	public void setText(CharSequence text) {
		input.setText(text);
		// Sets the icon directly as well as through the watcher; text must not be null because its
		// length is read.
		if(text.length()==0)
		{
			clear.setVisibility(View.GONE);
		}
		else if(text.length()>0)
		{
			clear.setVisibility(View.VISIBLE);
		}
	}
	
	public void setText(int resid) {
		// Only the watcher updates the clear icon for this overload.
		input.setText(this.getContext().getResources().getText(resid));
	}
	
	public CharSequence getText() {
		return input.getText();
	}
	
	public void setTransformationMethod(PasswordTransformationMethod method) {
		input.setTransformationMethod(method);
	}
	
	public void setTransformationMethod(HideReturnsTransformationMethod method) {
		input.setTransformationMethod(method);
	}
}
