/*
 * Abstract base that adds two listener interfaces and a helper linking an EditText to its clear
 * icon. handleUIEditText throws NullPointerException when either view is null. A tap on the icon
 * empties the field, refocuses it and notifies the close listener if one is given. A text watcher
 * toggles the icon and forwards each change to the input listener if one is given.
 */
package com.fennofen.moneybox.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennofen.moneybox.ui.dummy.SimpleTextWatcher;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;

/**
 * 暂时只是抽取两个监听器
 */
public abstract class SimpleFragment extends NetworkBaseFragment {

    // ================
    // 公用监听器接口
    // ================

    public static interface OnCloseListener {
        void onClose();
    }

    public static interface OnInputTextListener {
        void onInputTextChange(CharSequence cs);
    }

    // ===========
    // 抽离的一些
    // ===========

    public void handleUIEditText(final EditText input, final ImageView clear, final OnInputTextListener inputListener, final OnCloseListener closeListener) {
        if (input == null) throw new NullPointerException("编辑框为空");
        if (clear == null) throw new NullPointerException("清除按钮为空");

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
                input.requestFocus();
                if (closeListener != null) closeListener.onClose();
            }
        });
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                clear.setVisibility(cs.length() == 0 ? View.GONE : View.VISIBLE);
                if (inputListener != null) inputListener.onInputTextChange(cs);
            }
        });
        // The watcher fires only on later edits, so the icon's starting visibility is set here
        // from the current text.
        int length = input.getText().length();
        clear.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
    }

}
