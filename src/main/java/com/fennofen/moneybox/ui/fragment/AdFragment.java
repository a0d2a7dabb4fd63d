/*
 * Shows one guide image, taken either from a file path or from a drawable resource, depending on
 * which newInstance factory built the fragment.
 */
package com.fennofen.moneybox.ui.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;

public class AdFragment extends BaseFragment {

	private static final String PATH = "path";
	private static final String RESOURCE = "resource";
	private String path = null;
	private int resId ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getArguments().getString(PATH);
		// A null path means the resource factory was used; a bundle holding neither key leaves
		// resId at 0.
		if(path == null){
			resId = getArguments().getInt(RESOURCE);
		}
	}

	public static Fragment newInstance(String path) {
		Bundle args = new Bundle();
		args.putString(PATH, path);
		Fragment fragment = new AdFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public static Fragment newInstance(int resId) {
		Bundle args = new Bundle();
		args.putInt(RESOURCE, resId);
		Fragment fragment = new AdFragment();
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_guide, container,
				false);
		ImageView guideImage = (ImageView) rootView.findViewById(R.id.iv_guide);
		if (path != null) {
			// The file is decoded on the main thread at full size; if it cannot be decoded, the
			// view is left without an image.
			guideImage.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			guideImage.setImageResource(resId);
		}

		return rootView;
	}
}
