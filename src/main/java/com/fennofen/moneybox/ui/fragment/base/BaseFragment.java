/*
 * Gives fragments an exit listener, toasts and error forwarding. Each one checks getActivity()
 * first, so calls made after the fragment is detached do nothing.
 */
package com.fennofen.moneybox.ui.fragment.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.fennofen.moneybox.ui.activity.base.BaseActivity;

/**
 * 所有fragment的基类
 */
public class BaseFragment extends Fragment {

	/**
	 * 左上角点击事件，直接销毁当前页面
	 */
	public View.OnClickListener exitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getActivity() is null once the fragment is detached.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	};

	/**
	 * 显示提示（请求返回时fragment可能已经离开activity）
	 */
	public void showToast(String message) {
		if (getActivity() != null) {
			// The short toast is shown on the host activity's context.
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(int messageId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理错误信息，交给所在的activity
	 */
	public void haveError(int errorCode, String errorMessage) {
		// A null or non-BaseActivity host fails this test, and the error is then dropped.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).haveError(errorCode, errorMessage);
		}
	}
}
