/*
 * Shows the user's fund transaction history as a paged pull-to-refresh list, with the available
 * balance in a list header and a drop-down popup on the title for filtering by transaction type.
 * On create it resets the filter and paging, builds the views, requests the balance and starts the
 * first load. Building the views also starts fetching the transaction types that fill the popup.
 * Every list request reads the shared pageInfo and mtransType fields. A pull down or a new filter
 * resets paging to page 1, and each response moves the index forward while more records remain.
 * The popup and its adapter are static: they are built on the first title tap and cleared after a
 * selection, by closePop or in onDestroy.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.FundsAdatper;
import com.fennofen.moneybox.bean.Funds;
import com.fennofen.moneybox.bean.Funds_data;
import com.fennofen.moneybox.bean.PageInfo;
import com.fennofen.moneybox.bean.TransType;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.util.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FundsActivity extends NetworkBaseActivity {

	private PullToRefreshListView zlistView;
	private List<Funds> list;
	private List<TransType> transTypeList;
	private FundsAdatper fadapter;
	/**
	 * Static, so this outlives any one activity instance; closePop and a popup row tap set it back
	 * to null so the next title tap builds a new one.
	 */
	private static PopupAdapter adapter = null;
	private RelativeLayout actionBar;
	private static PopupWindow pop;

	/**
	 * Popup rows: a "全部" entry with id "-1" first, then one entry per transaction type returned by
	 * the server.
	 */
	private List<Funds_data> allListdatas;
	private TextView title;
	private View title_line;
	private ListView listView;
	private String customUrlKey;
	private TextView tv_charge_total;
	/**
	 * Page to request next; index starts at 1 and is moved forward by requestListData's callback
	 * while more records remain.
	 */
	private PageInfo pageInfo = new PageInfo(1, 0);
	/**
	 * Whether pop is currently shown, so a title tap can toggle it.
	 */
	private boolean isShow = false;
	private LinearLayout funds_bg;

	/** 运营平台交易类型，如果勾选"全部"，则参数不需要传值，或者传-1 */
	private String mtransType = "-1";

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_draw;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		// A non-empty value makes the back button and back key open MainActivity instead of only
		// finishing.
		customUrlKey = getIntent().getStringExtra("customUrlKey");
		mtransType = "-1";
		pageInfo = new PageInfo(1, 0);
		initViews();
		requestAbleBalance();
		loadRefresh();
	}

	@Override
	protected void doReload() {
		super.doReload();
		requestListData(pageInfo, mtransType);
	}

	/**
	 * Stores the "result" value in AccountManager as investamt and shows it formatted in the
	 * header's tv_charge_total, which initViews creates before this is called.
	 */
	private void requestAbleBalance() {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject json) {
				AccountManager.getAccountManager().investamt = json
						.getDoubleValue("result");
				tv_charge_total
						.setText(String.valueOf(StringUtil
								.doubleFormat(Double.valueOf(AccountManager
										.getAccountManager().investamt))));
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				haveError(errorCode, errorMessage);
			}

		};

		VolleyHelper.getDefault().addRequestQueue(Server.getAbleBalance(),
				callback);

	}

	private void requestAllTransType() {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject json) {
				JSONArray records = json.getJSONArray("list");
				transTypeList = JSON.parseObject(records.toString(),
						new TypeReference<List<TransType>>() {
						});
				// The "all" entry goes first, so it is row 0; its id "-1" makes requestListData
				// leave out the transType parameter.
				allListdatas.add(new Funds_data("全部", "-1"));
				if (transTypeList != null && transTypeList.size() > 0) {
					for (TransType transType : transTypeList) {
						allListdatas.add(new Funds_data(transType.transName,
								transType.transType));
					}
				}
				// The adapter is null until the title is first tapped; a new adapter reads
				// allListdatas directly, so it still shows entries added earlier.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				haveError(errorCode, errorMessage);
			}

		};

		VolleyHelper.getDefault().addRequestQueue(Server.getAllTransType(),
				callback);

	}

	public void initViews() {

		funds_bg = (LinearLayout) findViewById(R.id.funds_bg);
		// Must exist before requestAllTransType is started, because that callback appends to it.
		allListdatas = new ArrayList<Funds_data>();
		requestAllTransType();

		actionBar = (RelativeLayout) findViewById(R.id.action_bar);
		title = (TextView) findViewById(R.id.tv_title_actionbar);
		title.setText("资金明细");
		title_line = (View) findViewById(R.id.title_line);

		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: with no popup, build and show it, but only if no adapter exists
				// yet; when shown, hide it; when built but hidden, show it again. The funds_bg
				// view is shown and hidden together with the popup.
				if (pop == null) {
					if (adapter == null) {
						adapter = new PopupAdapter(mActivity);
						listView = new ListView(mActivity);
						// Popup width is title_line's current laid-out width; height wraps its
						// rows.
						pop = new PopupWindow(listView,
								title_line.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
						listView.setAdapter(adapter);
						pop.showAsDropDown(actionBar);
						isShow = true;
						Drawable nav_up = getResources().getDrawable(
								R.drawable.friends_sort_bind);
						nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
								nav_up.getMinimumHeight());
						title.setCompoundDrawables(null, null, nav_up, null);
						funds_bg.setVisibility(View.VISIBLE);
					}

				} else {
					if (isShow) {
						funds_bg.setVisibility(View.GONE);
						pop.dismiss();
						isShow = false;
						Drawable nav_up = getResources().getDrawable(
								R.drawable.friends_sort_bind);
						nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
								nav_up.getMinimumHeight());
						title.setCompoundDrawables(null, null, nav_up, null);
					} else {
						pop.showAsDropDown(actionBar);
						isShow = true;
						Drawable nav_up = getResources().getDrawable(
								R.drawable.friends_sort_bind);
						nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
								nav_up.getMinimumHeight());
						title.setCompoundDrawables(null, null, nav_up, null);
						funds_bg.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		if (!StringUtil.isEmpty(customUrlKey)) {
			findViewById(R.id.left_actionbar).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(FundsActivity.this,
									MainActivity.class));
							FundsActivity.this.finish();

						}
					});
		} else {
			findViewById(R.id.left_actionbar).setOnClickListener(exitListener);
		}

		zlistView = (PullToRefreshListView) findViewById(R.id.zListView);
		// Starts with pull down only; requestListData switches to BOTH once a response shows more
		// records remain.
		zlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		zlistView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setLastUpdateLabel(refreshView);
						// A pull down restarts from page 1, and the callback clears the list when
						// index is 1.
						pageInfo = new PageInfo(1, 0);
						requestListData(pageInfo, mtransType);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setLastUpdateLabel(refreshView);
						// Reuses pageInfo, whose index the previous response already advanced, so
						// this fetches the next page.
						requestListData(pageInfo, mtransType);

					}

					private void setLastUpdateLabel(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								FundsActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(R.string.latest_refresh_pretext)
												+ label);
					}

				});

		list = new ArrayList<Funds>();
		fadapter = new FundsAdatper(mActivity, list);
		// The header is added before setAdapter, which older ListView versions require.
		zlistView.getRefreshableView().addHeaderView(buildHeadView());
		zlistView.setAdapter(fadapter);
	}

	private View buildHeadView() {
		android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(
				android.widget.AbsListView.LayoutParams.FILL_PARENT,
				android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
		// listView here is the popup's list and is usually still null; the explicit params set
		// next make the header full width either way.
		View header = LayoutInflater.from(this).inflate(
				R.layout.fragment_charge_notes_title, listView, false);
		header.setLayoutParams(layoutParams);
		tv_charge_total = (TextView) header.findViewById(R.id.tv_charge_total);
		return header;
	}

	/**
	 * The callback updates the PageInfo object passed in, which is the field's object at the time
	 * of the call.
	 */
	private void requestListData(final PageInfo pageInfo, String mtype) {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject json) {
				showContent();
				if (pageInfo.index == 1) {
					list.clear();
				}
				int pageNo = json.getIntValue("pageIndex");
				int pageSize = json.getIntValue("pageSize");
				int totalCount = json.getIntValue("totalCount");
				// Records still left after this page. For example, totalCount 25 with pageIndex 2
				// and pageSize 10 gives 5, so pull-up is enabled and index becomes 3; pageIndex 3
				// gives -5, so only pull down remains.
				int dataSize = totalCount - pageNo * pageSize;
				JSONArray records = json.getJSONArray("list");
				List<Funds> tList = JSON.parseObject(records.toString(),
						new TypeReference<List<Funds>>() {
						});
				list.addAll(tList);
				fadapter.notifyDataSetChanged();

				if (dataSize <= 0) {
					zlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					zlistView.setMode(PullToRefreshBase.Mode.BOTH);
					// 页数+1
					pageInfo.index += 1;
				}
				zlistView.onRefreshComplete();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showContent();
				haveError(errorCode, errorMessage);
				zlistView.onRefreshComplete();
			}

		};

		HashMap<String, String> params = new HashMap<String, String>();
		// The filter is sent only for a real type; null, empty or "-1" asks for all types.
		if(mtype!=null&&!"".equals(mtype)&&!"-1".equals(mtype)){
			params.put("transType", mtype);
		}
		params.put("pageIndex", "" + pageInfo.index);
		VolleyHelper.getDefault().addRequestQueue(Server.getBalanceLogURL(),
				callback, params);

	}

	/**
	 * Static, so it can be called without an instance; clearing both fields makes the next title
	 * tap build a new popup and adapter.
	 */
	public static void closePop() {
		if (pop != null) {
			pop.dismiss();
			pop = null;
			adapter = null;
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed and dropped, so the popup is not left attached to a window that is going away
		// and the next visit builds its own.
		if (pop != null) {
			closePop();
			isShow = false;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True only when back was handled by opening MainActivity; in the finish-only case and for
		// other keys, false lets the default key handling run as well.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!StringUtil.isEmpty(customUrlKey)) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
				flag = true;
			} else {
				finish();
			}
			break;
		}
		return flag;
	}

	/**
	 * Rows come from allListdatas by position; getItem returns null, so each row reads its entry
	 * directly.
	 */
	class PopupAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private Context context;

		public PopupAdapter() {

		}

		public PopupAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return allListdatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			Funds_data funds_data = allListdatas.get(position);
			final String name = funds_data.getName();
			final String id = funds_data.getId();

			if (convertView == null) {
				// Uses the context passed to the constructor; the no-argument constructor leaves
				// it null.
				layoutInflater = LayoutInflater.from(context);
				convertView = layoutInflater.inflate(R.layout.popup, null);
				holder = new Holder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv_account);
				holder.fundsMarker = (ImageView) convertView.findViewById(R.id.funds_marker);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);
				holder.tv.setText(name);
				if (mtransType==id) {
					holder.fundsMarker.setVisibility(View.VISIBLE);	
				} else {
					holder.fundsMarker.setVisibility(View.GONE);	
				}

				// Set again on every bind so the listener captures this row's id and name. It
				// fires once per tap.
				holder.tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						funds_bg.setVisibility(View.GONE);
						if (pop != null) {
							pop.dismiss();
							isShow = false;
						}
						Drawable nav_up = getResources().getDrawable(
								R.drawable.friends_sort_bind);
						nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
								nav_up.getMinimumHeight());
						title.setCompoundDrawables(null, null, nav_up, null);
						// A selection restarts paging at page 1 with the chosen type and shows
						// progress. Dropping pop and adapter below makes the next title tap
						// rebuild them from allListdatas.
						pageInfo = new PageInfo(1, 0);
						mtransType=id;
						FundsActivity.this.showProgress();
						requestListData(pageInfo, id);
						if (title != null) {
							title.setText(name);
						}

						pop = null;
						adapter = null;
					}
				});

			}
			return convertView;
		}

		class Holder {
			TextView tv;
			ImageView fundsMarker;

			void setId(int position) {
				tv.setId(position);
			}
		}

	}

}
