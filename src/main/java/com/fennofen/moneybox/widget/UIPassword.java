/*
 * Collects a six-digit code from an on-screen number pad instead of the system keyboard. Digit and
 * delete clicks change the pass string and then copy it into a hidden EditText. The EditText's
 * watcher redraws the six cells as asterisks and tells the OnEditListener whether six digits are
 * present. Once they are, it hides the pad. Because pass is always written before the field, the
 * two hold the same text, and getPassword reads the field.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennofen.moneybox.R;

public class UIPassword extends LinearLayout {
	private TextView notice;
	private ImageButton delBtn;
	private TextView hideBtn;
	private EditText passEdit; 
	/**
	 * Display cells; with N digits typed, the watcher stars the first N.
	 */
	private TextView[] password = new TextView[6];
	/**
	 * Keys 1 to 9, then 0 at index 9; each appends its own label text.
	 */
	private TextView[] button = new TextView[10];
	/**
	 * Never longer than six, because digit clicks stop there; the watcher's star loop relies on
	 * this bound.
	 */
	private String pass = "";
	private LinearLayout keyboardlayout;
	private Button key_btn;

	public UIPassword(Context context) {
		this(context, null);
	}

	public UIPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.widget_ui_password, this, true);

		notice = (TextView) view.findViewById(R.id.notice);
		passEdit = (EditText) view.findViewById(R.id.editpass);
		// TYPE_NULL stops the system keyboard from editing the field, so input comes only from the
		// pad.
		passEdit.setInputType(InputType.TYPE_NULL);
    	InputMethodManager imm = (InputMethodManager)
    			context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passEdit.getWindowToken(), 0);
		password[0] = (TextView) view.findViewById(R.id.one1);
		password[1] = (TextView) view.findViewById(R.id.two2);
		password[2] = (TextView) view.findViewById(R.id.three3);
		password[3] = (TextView) view.findViewById(R.id.four4);
		password[4] = (TextView) view.findViewById(R.id.five5);
		password[5] = (TextView) view.findViewById(R.id.six6);

		keyboardlayout = (LinearLayout) view.findViewById(R.id.keyboardlayout);

		key_btn = (Button) view.findViewById(R.id.key_btn);

		button[0] = (TextView) view.findViewById(R.id.one);
		button[1] = (TextView) view.findViewById(R.id.two);
		button[2] = (TextView) view.findViewById(R.id.three);
		button[3] = (TextView) view.findViewById(R.id.four);
		button[4] = (TextView) view.findViewById(R.id.five);
		button[5] = (TextView) view.findViewById(R.id.six);
		button[6] = (TextView) view.findViewById(R.id.seven);
		button[7] = (TextView) view.findViewById(R.id.eight);
		button[8] = (TextView) view.findViewById(R.id.nine);
		button[9] = (TextView) view.findViewById(R.id.zero);

		hideBtn = (TextView) view.findViewById(R.id.hidekeyboard);
		delBtn = (ImageButton) view.findViewById(R.id.delbtn);

		View.OnClickListener listner = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping any cell toggles the pad: opening it hides the notice, and closing it
				// also hides key_btn.
				if (keyboardlayout.getVisibility() != View.VISIBLE) {
					keyboardlayout.setVisibility(View.VISIBLE);
					notice.setVisibility(View.GONE);
				} else {
					keyboardlayout.setVisibility(View.GONE);
					key_btn.setVisibility(GONE);

				}
			}
		};
		for (int i = 0; i < password.length; i++) {
			password[i].setOnClickListener(listner);
		}
		passEdit.addTextChangedListener(new TextWatcher() {
			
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
				// For example, the sixth digit reports true and hides the pad and key_btn;
				// deleting one digit then reports false but leaves the pad hidden.
				if(passEdit.getText().length()==6){
					if(oneditlistener!=null){
						oneditlistener.setButtonStuatus(true);
					}
					keyboardlayout.setVisibility(GONE);
					key_btn.setVisibility(GONE);
				}else{
					
					if(oneditlistener!=null){
						oneditlistener.setButtonStuatus(false);
					}
				}
				String text = passEdit.getText().toString();
				// Every cell is blanked first, so a cell whose digit was deleted loses its
				// asterisk.
				for (int i = 0; i < 6; i++) {
					password[i].setText("");
				}
				for (int i = 0; i < text.length(); i++) {
					password[i].setText("*");
				}
			}
		});
		
		
		for (int i = 0; i < button.length; i++) {
			
			final int index = i;
			button[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps after six digits are ignored.
					if (pass.length() < 6) {
						pass += button[index].getText().toString();
						passEdit.setText(pass);
					}
				}
			});
		}

		hideBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardlayout.setVisibility(View.GONE);
				key_btn.setVisibility(GONE);
			}
		});

		delBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delete does nothing on an empty code, so substring never gets a negative end
				// index.
				if (!pass.equals("")) {
					pass = pass.substring(0, pass.length() - 1).toString();
					passEdit.setText(pass);
				}

			}
		});
	}
	public void showKeyBoard( ) {
		// Shows the pad with the keyboard_in animation 600 ms later, on the calling thread's
		// looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				keyboardlayout.setVisibility(View.VISIBLE);
				Animation animationOut = AnimationUtils.loadAnimation(
						getContext(), R.anim.keyboard_in);
				keyboardlayout.startAnimation(animationOut);
			}
		}, 600);
	}
	public void clearText(){
		// The watcher then blanks every cell and reports false.
		if (!pass.equals("")) {
			pass = "";
			passEdit.setText(pass);
		}
	}

	public void setNoticeVisible() {
		notice.setVisibility(VISIBLE);
	}
	
	public String getPassword(){
		return passEdit.getText().toString();
	}

	public interface OnEditListener {
		public void setButtonStuatus(boolean type);
	}

	public OnEditListener oneditlistener = null;

	public void setOnEditListenr(OnEditListener onEditListener) {
		// A null argument is ignored, so a listener, once set, cannot be removed this way.
		if (onEditListener != null) {
			oneditlistener = onEditListener;
		}
	}
}
