/*
 * A message dialog whose content is set through the nested Builder, which copies the values it
 * collects straight into a new instance's fields. onCreateView either shows a caller-supplied view
 * as it is, or inflates the standard layout and fills in the title, message and buttons. The
 * button layout depends on which Builder setters were used: a complete positive and negative pair
 * shows two buttons, and anything less shows a single OK button. The dialog cannot be cancelled by
 * back or by touching outside, since both flags stay false.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennofen.moneybox.R;

public class UIDialogFragment extends DialogFragment {

	/**
	 * For every resource id here, 0 means "not set", which is the value an int field keeps when
	 * the Builder never touches it.
	 */
	private int titleResid;

	private int msgResid;
	private int btnStrResid;
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;
	private View.OnClickListener listener;
	private int positiveResid;
	private int negativeResid;

	private View view;

	/**
	 * Both cancel flags are private and never assigned after initialization, so back presses and
	 * outside touches never close the dialog.
	 */
	private boolean isCanceledByOnTouchOutside = false;

	private boolean isCanceledByPressBackKey = false;

	/**
	 * Each setter returns the builder for chaining. Nothing is checked until create; unset ids
	 * stay 0 and unset listeners stay null.
	 */
	public static class Builder {

		private int titleResid;

		private int msgResid;
		private int btnStrResid;
		private View.OnClickListener positiveListener;
		private View.OnClickListener negativeListener;
		private View.OnClickListener listener;
		private int positiveResid;
		private int negativeResid;

		private View view;

		public Builder setTitle(int titleResid) {
			this.titleResid = titleResid;
			return this;
		}

		public Builder setMessage(int msgResid) {
			this.msgResid = msgResid;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(int positiveResid, View.OnClickListener positiveListener) {
			this.positiveListener = positiveListener;
			this.positiveResid = positiveResid;
			return this;
		}

		public Builder setNegativeButton(int negativeResid, View.OnClickListener negativeListener) {
			this.negativeListener = negativeListener;
			this.negativeResid = negativeResid;
			return this;
		}

		public Builder setListener(int btnStrResid, View.OnClickListener listener) {
			this.btnStrResid = btnStrResid;
			this.listener = listener;
			return this;
		}

		/**
		 * Values are written directly onto the new instance's fields rather than into a Bundle;
		 * the cancel flags are not carried over, so they keep their false defaults.
		 */
		public DialogFragment create() {
			UIDialogFragment uiDialogFragment = new UIDialogFragment();
			uiDialogFragment.view = view;
			uiDialogFragment.titleResid = titleResid;
			uiDialogFragment.msgResid = msgResid;
			uiDialogFragment.btnStrResid = btnStrResid;
			uiDialogFragment.listener = listener;
			uiDialogFragment.negativeListener = negativeListener;
			uiDialogFragment.positiveListener = positiveListener;
			uiDialogFragment.negativeResid = negativeResid;
			uiDialogFragment.positiveResid = positiveResid;
			return uiDialogFragment;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME drops the default dialog frame so the layout draws its own; the
		// transparent window background set in onCreateView goes with this.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView;
		// A custom view skips all of the title, message and button wiring below, but it still gets
		// the cancel settings and the transparent background.
		if (view != null) {
			rootView = view;
		} else {
			rootView = inflater.inflate(R.layout.fragment_ui_dialog, container, false);
			TextView tv = (TextView) rootView.findViewById(R.id.title);
			// A title id of 0 falls back to the app name.
			if (titleResid == 0) {
				tv.setText(R.string.app_name);
			} else {
				tv.setText(titleResid);
			}
			TextView msg = (TextView) rootView.findViewById(R.id.message);
			msg.setText(msgResid);
			
			Button btn = ((Button) rootView.findViewById(R.id.ok));
			// Two buttons need all four values: both ids nonzero and both listeners non-null. For
			// example, calling only setPositiveButton leaves negativeResid at 0, so the single OK
			// button is shown.
			if (positiveResid == 0 || positiveListener == null || negativeResid == 0 || negativeListener == null) {
				rootView.findViewById(R.id.btns).setVisibility(View.GONE);
				btn.setVisibility(View.VISIBLE);
				// Without a listener, OK just dismisses the dialog. With one, the listener and its
				// btnStrResid label replace that dismiss, so the listener must close the dialog
				// itself if that is needed.
				if (listener == null) {
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissAllowingStateLoss();
						}
					});
				} else {
					btn.setText(btnStrResid);
					btn.setOnClickListener(listener);
				}
			} else {
				btn.setVisibility(View.GONE);
				Button negativeBtn = ((Button) rootView.findViewById(R.id.negative));
				// The pair's listeners do not dismiss the dialog automatically either.
				negativeBtn.setText(negativeResid);
				negativeBtn.setOnClickListener(negativeListener);
				
				Button postiveBtn = ((Button) rootView.findViewById(R.id.positive));
				postiveBtn.setText(positiveResid);
				postiveBtn.setOnClickListener(positiveListener);
			}
		}
		setCancelable(isCanceledByPressBackKey);
		// Because getDialog() is used here, this fragment must be shown as a dialog; when embedded
		// as a plain fragment, getDialog() returns null.
		getDialog().setCanceledOnTouchOutside(isCanceledByOnTouchOutside);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return rootView;
	}
	

	
}
