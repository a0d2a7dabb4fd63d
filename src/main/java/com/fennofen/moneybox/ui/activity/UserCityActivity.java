/*
 * Shows the caller's cities sorted by pinyin and returns the name of the tapped one. initView
 * creates the parser, comparator and list view, and only then does refreshView read the "cityList"
 * extra, tag and sort the entries and bind the adapter, because it depends on all three.
 */
package com.fennofen.moneybox.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.AddressFilterAdapter;
import com.fennofen.moneybox.bean.AddressEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.view.sortlistview.CharacterParser;
import com.fennofen.moneybox.view.sortlistview.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserCityActivity extends NetworkBaseActivity {


	private ListView sortListView;

	private AddressFilterAdapter filterAdapter;
	private CharacterParser characterParser;
	/**
	 * This is the sorted list handed to the adapter, and the click handler indexes into it by
	 * position, so it must stay in the displayed order.
	 */
	private List<AddressEntity> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_user_city;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		initTitle();
		initView(content);
		refreshView();
	}

	private void initView(View rootView) {

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sortListView = (ListView) rootView.findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddressEntity addressEntity = (AddressEntity) SourceDateList.get(position);
				Intent intent = new Intent();
				intent.putExtra("city", addressEntity.cityName);
				// The chosen name goes back under the "city" key with RESULT_OK to whichever
				// activity started this one for a result.
				setResult(Activity.RESULT_OK, intent);
				UserCityActivity.this.finish();
			}
		});
	}

	private void refreshView() {
		// The caller must supply this extra, because filledData iterates over it directly.
		List<AddressEntity> cityList  = (ArrayList<AddressEntity>)getIntent().getSerializableExtra("cityList");
		filledData(cityList);
		Collections.sort(SourceDateList, pinyinComparator);
		filterAdapter = new AddressFilterAdapter(this, SourceDateList,true);
		sortListView.setAdapter(filterAdapter);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.user_data_diqu);
		enableBack(true);
	}

	@Override
	protected void doReload() {
		super.doReload();

	}

	/**
	 * 为ListView填充数据
	 */
	private void filledData(List<AddressEntity> date){
		// This builds a fresh list but reuses the caller's entity objects, so sortLetters is
		// written onto them. The first letter of the pinyin spelling is upper-cased: a spelling
		// starting with "b" yields "B", while one starting with a digit or symbol yields "#". The
		// spelling must be non-empty for substring(0, 1) to succeed.
		SourceDateList = new ArrayList<AddressEntity>();

		for(int i=0; i<date.size(); i++){
			AddressEntity sortModel = date.get(i);
			String sortString = characterParser.getSelling(sortModel.cityName).substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.sortLetters = sortString.toUpperCase();
			}else{
				sortModel.sortLetters = "#";
			}

			SourceDateList.add(sortModel);
		}
	}

}
