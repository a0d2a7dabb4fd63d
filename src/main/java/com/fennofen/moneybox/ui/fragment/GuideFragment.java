/*
 * Shows one full-screen image as a page of the guide. newInstance stores the image resource and an
 * isEnd flag in the arguments, and onCreate reads them back. Only a page created with isEnd true
 * reacts to taps: it opens MainActivity and closes the hosting activity.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;

/**
 * 引导页
 * 
 */
public class GuideFragment extends BaseFragment {

	private static final String ISEND = "is_end";
	private static final String RESOURCE = "resource";
	private int resId;
	private boolean isEnd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is used without a null check, so instances must come from newInstance.
		resId = getArguments().getInt(RESOURCE);
		isEnd = getArguments().getBoolean(ISEND);
	}

	public static Fragment newInstance(int resource, boolean isEnd) {
		Bundle args = new Bundle();
		args.putInt(RESOURCE, resource);
		args.putBoolean(ISEND, isEnd);
		Fragment f = new GuideFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_guide);
		imageView.setImageResource(resId);
		// Pages other than the end page get no click listener, so tapping their image does
		// nothing.
		if (isEnd) {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// The activity is finished after MainActivity starts, so pressing back
						// does not return to the guide.
						getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
						getActivity().finish();
				}
			});
		}
		return view;
	}

}
