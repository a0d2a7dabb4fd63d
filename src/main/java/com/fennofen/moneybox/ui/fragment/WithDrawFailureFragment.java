/*
 * Shows the withdrawal result screen. It inflates the layout, sets the action bar title, and makes
 * the left action bar button pop the fragment back stack.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;

public class WithDrawFailureFragment extends BaseFragment
{

	public WithDrawFailureFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Passing false for attachToRoot leaves it to the fragment host to add the view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_withdraw, container, false);
		initViews(view);
		return view;
	}

	public void initViews(View view)
	{
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title_actionbar);
		tv_title.setText(R.string.withdraw_result);
		
		view.findViewById(R.id.left_actionbar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the previous back stack entry.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}

}
