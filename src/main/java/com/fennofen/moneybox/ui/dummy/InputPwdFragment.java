/*
 * Shows a full-screen, frameless dialog for entering a transaction password, with cancel, confirm
 * and forgot-password buttons wired up in onCreateView. Cancel and forgot both close the dialog,
 * and forgot then opens FindTransPsdActivity.
 */
package com.fennofen.moneybox.ui.dummy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.FindTransPsdActivity;
import com.fennofen.moneybox.widget.UIPassword;

public class InputPwdFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME removes the dialog's own frame, so the inflated layout draws all of it.
		// The device default theme supplies the rest of the window attributes.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_input_transaction_pwd, null, false);
		final UIPassword pwd = (UIPassword) contentView.findViewById(R.id.password);
		View.OnClickListener l1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		};

		// Confirm reacts only when the entered password is not exactly six characters, and then
		// shows a short prompt toast.
		View.OnClickListener l2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pwd.getPassword().length()!=6){// TODO 交易密码应该为6位吧
					Toast.makeText(InputPwdFragment.this.getActivity(), R.string.input_transaction_pwd,Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		View.OnClickListener l3 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike dismiss, dismissAllowingStateLoss does not throw when the host has
				// already saved its state.
				dismissAllowingStateLoss();
				startActivity(new Intent(getActivity(), FindTransPsdActivity.class));
			}
		};

		contentView.findViewById(R.id.negative).setOnClickListener(l1);
		contentView.findViewById(R.id.positive).setOnClickListener(l2);
		contentView.findViewById(R.id.forgot).setOnClickListener(l3);

		// Back presses and touches outside cannot close the dialog, so it closes only through the
		// cancel or forgot button.
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		// A transparent window background leaves only the inflated layout's own drawing visible.
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return contentView;
	}
}
