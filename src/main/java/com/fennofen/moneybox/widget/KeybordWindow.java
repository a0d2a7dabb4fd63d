/*
 * Shows a bottom popup with a six-slot masked password field and its own key buttons, and sends
 * the entry for checking once six characters are typed. getContentView builds the view, keeps
 * references to the six display slots and wires every key, the close button and the backspace to
 * onClick. onClick adds characters to the shared password buffer, and clear masks or empties the
 * matching slot. On the sixth character, requestCompareTransactionPwd shows the progress bar and
 * posts the entry with the caller's callback. While that bar is visible every key is ignored,
 * until showContent hides it again.
 */
package com.fennofen.moneybox.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.FindTransPsdActivity;

import java.util.HashMap;

public class KeybordWindow extends BaseBottomPopupWindow implements View.OnClickListener{

    /**
     * Its visibility doubles as the busy flag: onClick ignores input while it is VISIBLE.
     */
    private ProgressBar mLoadProgressView;
    /**
     * The six display slots: slot i shows "*" exactly when password has more than i characters.
     */
    private TextView[] textViewArray ;
    private TextView  textView7;
    private TextView textView8;
    private TextView textView9;
    private TextView textView10;
    private TextView textView11;
    private TextView textView12;
    private TextView textView13;
    private TextView textView14;
    private TextView textView15;
    private TextView textView16;
    private TextView textView17;
    private ImageButton close;
    private ImageButton clear;
    /**
     * Typed characters, never longer than six; created in getContentView, so onClick and clear
     * depend on that having run.
     */
    private StringBuilder password;
    /**
     * Supplied by the caller and handed unchanged to the verify request, so the caller receives
     * the server's answer.
     */
    private VolleyCallback callback;
    
    public KeybordWindow(Activity context,VolleyCallback callback) {
        super(context, null);
        this.callback = callback;
    }

    @Override
    public View getContentView(Context context) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.pwd_keybord_popupwindow,null);
        View view = (RelativeLayout) layout.findViewById(R.id.pop_layout);
        ((ViewGroup)view.getParent()).removeAllViews();
        mLoadProgressView = (ProgressBar) view.findViewById(R.id.my_progressbar);
        this.password = new StringBuilder();
        textViewArray = new TextView[6];
        textViewArray[0] = (TextView) view.findViewById(R.id.textView1);
        textViewArray[1] = (TextView) view.findViewById(R.id.textView2);
        textViewArray[2] = (TextView) view.findViewById(R.id.textView3);
        textViewArray[3] = (TextView) view.findViewById(R.id.textView4);
        textViewArray[4] = (TextView) view.findViewById(R.id.textView5);
        textViewArray[5] = (TextView) view.findViewById(R.id.textView6);
        
        textView7 = (TextView) view.findViewById(R.id.textView7);
        textView8 = (TextView) view.findViewById(R.id.textView8);
        textView9 = (TextView) view.findViewById(R.id.textView9);
        textView10 = (TextView) view.findViewById(R.id.textView10);
        textView11 = (TextView) view.findViewById(R.id.textView11);
        textView12 = (TextView) view.findViewById(R.id.textView12);
        textView13 = (TextView) view.findViewById(R.id.textView13);
        textView14 = (TextView) view.findViewById(R.id.textView14);
        textView15 = (TextView) view.findViewById(R.id.textView15);
        textView16 = (TextView) view.findViewById(R.id.textView16);
        textView17 = (TextView) view.findViewById(R.id.textView17);
        close = (ImageButton) view.findViewById(R.id.close);
        clear = (ImageButton) view.findViewById(R.id.clear);
        
        textView7.setOnClickListener(this);
        textView8.setOnClickListener(this);
        textView9.setOnClickListener(this);
        textView10.setOnClickListener(this);
        textView11.setOnClickListener(this);
        textView12.setOnClickListener(this);
        textView13.setOnClickListener(this);
        textView14.setOnClickListener(this);
        textView15.setOnClickListener(this);
        textView16.setOnClickListener(this);
        textView17.setOnClickListener(this);
        close.setOnClickListener(this);
        clear.setOnClickListener(this);
        return view;
    }

    

    @Override
    public void onClick(View v) {
    	// Once six characters have triggered the request, the progress bar is visible and every
    	// click is dropped, so the entry cannot change while it is being checked.
    	if(mLoadProgressView.getVisibility() != View.VISIBLE){
    		switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.textView7:
                    dismiss();
                    // textView7 is not a key: it closes the popup and opens FindTransPsdActivity
                    // instead of adding text.
                    mContext.startActivity(new Intent(mContext, FindTransPsdActivity.class));
                    break;
                case R.id.clear:
                    // Backspace on an empty entry does nothing, which keeps clear(false) from
                    // indexing slot -1.
                    if(password.length() != 0){
                        password.deleteCharAt(password.length()- 1);
                        clear(false);
                    }
                    break;
                default:
                    // Any other clicked view's own text is appended, so a seventh press is ignored
                    // and the request fires only on the press that makes the length exactly 6.
                    if(password.length() < 6){
                        password.append(((TextView)v).getText().toString());
                        clear(true);
                        if(password.length() == 6){
                            requestCompareTransactionPwd(password.toString());
                        }
                    }
                    break;
            }
    	}
    }
    
    
    /**
     * Must run right after the buffer changes: after an append to length 3 slot 2 gets "*", and
     * after a delete from 3 to 2 the index is the new length, 2, so the slot just vacated is
     * emptied.
     */
    public void clear(boolean isAdd){
        if(isAdd){
            textViewArray[password.length() - 1].setText("*");
        }else{
            textViewArray[password.length()].setText("");
        }
    }
    
    /**
     * Empties every slot and the buffer together so the two stay in step for a fresh entry.
     */
    public void clearAll(){
    	for(int i = 0; i < textViewArray.length; i++){
    		textViewArray[i].setText("");
    	}
    	password.delete(0, password.length());
    }
    
    //校验六位交易密码
    private void requestCompareTransactionPwd(String pwd){
    	showProgress();
    	HashMap<String, String> params = new HashMap<String, String>();
	    params.put("payPwd", pwd);
		VolleyHelper.getDefault().addRequestQueue(Server.getVerifyPayPasswordURL(), callback, params);
    }
    
    public void showProgress(){
        if(mLoadProgressView != null)
            mLoadProgressView.setVisibility(View.VISIBLE);
    }
    
    public void showContent(){
        if(mLoadProgressView != null)
            mLoadProgressView.setVisibility(View.GONE);
    }
}
