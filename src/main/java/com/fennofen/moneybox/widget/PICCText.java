/*
 * Compound view that inflates a layout into itself and, when its text is tapped, opens
 * MyWebViewActivity on the URL from Server.getPICCURL(), with a title shown and pull-to-refresh
 * off.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;

public class PICCText extends LinearLayout {
	private Context ctx;

	public PICCText(Context context) {
		// Passes null attributes so code-created views also run initViews.
		this(context, null);
	}
	public PICCText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context,attrs);
	}
	public void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout puts tv_picc among its children, so findViewById below can find
		// it.
		inflater.inflate(R.layout.picc_view, this, true);

		TextView tv_picc = (TextView) findViewById(R.id.tv_picc);
		// Kept so the click listener starts the activity from the creating context.
		ctx = context;
		tv_picc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,MyWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("webUrl", Server.getPICCURL());
				bundle.putBoolean("have_title", true);
				bundle.putBoolean("pullToRefresh", false);
				intent.putExtras(bundle);
				ctx.startActivity(intent);
			}
		});
	}
}
