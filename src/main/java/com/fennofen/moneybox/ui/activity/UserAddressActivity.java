/*
 * Lets the user pick a region and saves it to the server. A reload runs two requests: hot cities
 * fill a grid placed as a list header, and provinces are tagged with pinyin initials, sorted and
 * shown in the list, while their cities are collected for search. Typing in the filter box swaps
 * the list to matching cities, and the side bar jumps to a letter's first row. A hot city,
 * searched city or municipality is saved at once; another province opens UserCityActivity, and the
 * city name it returns is saved. updateUserData posts the province and city names, copies them
 * into AccountManager's cached user data and closes the screen.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.AddressAdatper;
import com.fennofen.moneybox.adapter.AddressFilterAdapter;
import com.fennofen.moneybox.bean.AddressEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.view.sortlistview.CharacterParser;
import com.fennofen.moneybox.view.sortlistview.PinyinComparator;
import com.fennofen.moneybox.view.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 我的帐户 -> 个人资料 - 地区
 * 
 */
public class UserAddressActivity extends NetworkBaseActivity implements
        TextWatcher
{
    /**
     * The current selection, set by each click handler and read by updateUserData (including its
     * response callback) and by onActivityResult.
     */
    private AddressEntity addressEntity;

    private AddressAdatper addressAdatper;

    private GridView gridView;

    /**
     * allProvinces holds the sorted provinces shown when the filter is empty; allCitys collects
     * the cities of every province during filledData and is the only list filterData searches.
     */
    private List<AddressEntity> allProvinces, allCitys;

    /**
     * 当前列表中显示的过滤后的城市
     */
    private List<AddressEntity> filteredCitys;

    private EditText filter_edit;

    private ListView sortListView;

    /**
     * 上方首字母的显示
     */
    private TextView dialog;

    private SideBar sideBar;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * Set from the hot-city response and read by buildHeadView and the grid click handler; the
     * header is built only when this list is non-empty.
     */
    private List<AddressEntity> hotCitys;

    private AddressFilterAdapter filterAdapter;
    
    /**
     * True while the list rows come from filteredCitys and false while they come from
     * allProvinces; click handling indexes whichever list this names, so it must follow the
     * adapter's contents.
     */
    private boolean isCity;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    @Override
    protected int getSubContentLayout()
    {
        return R.layout.activity_user_address;
    }

    @Override
    public void onContentCreate(Bundle savedInstanceState, View content)
    {
        super.onContentCreate(savedInstanceState, content);
        initTitle();
        initView(content);
        loadRefresh();
    }

    private void initView(View v)
    {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        allCitys = new ArrayList<AddressEntity>();
        sortListView = (ListView) v.findViewById(R.id.country_lvcountry);
        filter_edit = (EditText) v.findViewById(R.id.filter_edit);
        filter_edit.addTextChangedListener(this);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
        {

			@Override
            public void onTouchingLetterChanged(String s)
            {
                // 该字母首次出现的位置
				if(filterAdapter != null){
                // getPositionForSection returns -1 when no row starts with the letter. Otherwise
                // the header count is added, because the adapter position ignores the hot-city
                // header but setSelection counts it.
                int position = filterAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1)
                    {
                        sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                    }
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
            	if(isCity){
            		// Subtracts the header rows, so the hot-city header is skipped when present.
            		// isCity tells whether the rows come from filteredCitys or from allProvinces.
            		addressEntity = filteredCitys.get(position - sortListView.getHeaderViewsCount());
            		updateUserData();
            	}else{
            		addressEntity = allProvinces.get(position - sortListView.getHeaderViewsCount());
            		// A municipality is saved directly, with its province name as the city.
            		// Another province with a city list opens UserCityActivity under request code
            		// 1, and a province without a list does nothing.
            		if(addressEntity.isMunicipalities){
            			updateUserData();
            		}else if (addressEntity.cityList != null)
            		{
            			Intent intent = new Intent(UserAddressActivity.this,
            					UserCityActivity.class);
            			intent.putExtra("cityList", addressEntity.cityList);
            			startActivityForResult(intent, 1);
            		}
            	}
            }
        });
    }

    private View buildHeadView()
    {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        View v = LayoutInflater.from(this).inflate(
                R.layout.user_address_title, sortListView, false);
        // The header height gives one 50dp row per three hot cities plus one extra row, or two
        // extra rows when the count is not a multiple of three. For example, 6 cities give (2 + 1)
        // * 50 = 150dp and 7 give (2 + 2) * 50 = 200dp, converted to pixels.
        int add = 1;
        if (hotCitys.size() % 3 != 0)
        {
            add = 2;
        }
        layoutParams.height = AndroidUtil.dip2px(this,
                (hotCitys.size() / 3 + add) * 50);
        v.setLayoutParams(layoutParams);
        gridView = (GridView) v.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Grid positions index hotCitys directly, since the grid has no header rows.
                addressEntity = hotCitys.get(position);
				updateUserData();
            }
        });
        return v;
    }

    @Override
    protected void initTitle()
    {
        super.initTitle();
        setTitleIcon(R.drawable.actionbar_back);
        setTitleText(R.string.user_data_diqu);
        enableBack(true);
    }

    @Override
    protected void doReload()
    {
        super.doReload();
        // Both requests are queued together and may answer in either order; each callback calls
        // showContent itself.
        findHotCitys();
        findProvince();
    }

    public void findHotCitys()
    {
        VolleyCallback callback = new VolleyCallback()
        {

            @Override
            public void onResponse(JSONObject json)
            {
                UserAddressActivity.this.showContent();
                hotCitys = JSON.parseArray(json.getJSONArray("list")
                        .toString(), AddressEntity.class);
                if (hotCitys != null && !hotCitys.isEmpty())
                {
                    // buildHeadView assigns gridView, so it must run before the grid's setAdapter
                    // call below.
                    sortListView.addHeaderView(buildHeadView());
                    // 设置适配器
                    addressAdatper = new AddressAdatper(UserAddressActivity.this,
                            hotCitys);
                    gridView.setAdapter(addressAdatper);
                    addressAdatper.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String msg)
            {
                UserAddressActivity.this.showContent();
                haveError(errorCode, msg);
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("isHot", "true");
        VolleyHelper.getDefault().addRequestQueue(
                Server.findCity(), callback, params);
    }

    public void findProvince()
    {
        VolleyCallback callback = new VolleyCallback()
        {

            @Override
            public void onResponse(JSONObject json)
            {
                UserAddressActivity.this.showContent();
                allProvinces = JSON.parseArray(json.getJSONArray("list")
                        .toString(), AddressEntity.class);
                if (allProvinces != null)
                {

                    // filledData also fills allCitys as a side effect, so city search works only
                    // after this response; the sort then orders provinces by their pinyin letters.
                    allProvinces = filledData(allProvinces,false);
                    // 根据a-z进行排序源数据
                    Collections.sort(allProvinces, pinyinComparator);
                    // A fresh province list resets the click mapping to allProvinces.
                    isCity = false;
                    filterAdapter = new AddressFilterAdapter(UserAddressActivity.this,
                            allProvinces,isCity);
                    sortListView.setAdapter(filterAdapter);
                }
            }

            @Override
            public void onError(int errorCode, String msg)
            {
                UserAddressActivity.this.showContent();
                haveError(errorCode, msg);
            }
        };
        VolleyHelper.getDefault().addRequestQueue(
                Server.findProvince(), callback);
    }
 

    /**
     * 更新用户信息
     */
    public void updateUserData()
    {
        showProgress();
        VolleyCallback callback = new VolleyCallback()
        {
            @Override
            public void onResponse(JSONObject json)
            {
                showContent();
                showToast(R.string.save_success);
                if (AccountManager.getAccountManager().userDataInfo != null)
                {
                    // The cached profile is updated only if it exists; a municipality uses its
                    // province name as the city, matching what was sent.
                    AccountManager.getAccountManager().userDataInfo.provinceName = addressEntity.provinceName;
                    if (addressEntity.isMunicipalities)
                    {
                        AccountManager.getAccountManager().userDataInfo.cityName = addressEntity.provinceName;
                    } else
                    {
                        AccountManager.getAccountManager().userDataInfo.cityName = addressEntity.cityName;
                       
                    }
                }
                // The screen closes only after a successful save; on error it stays open so
                // another choice can be made.
                finish();
                
            }

            @Override
            public void onError(int errorCode, String msg)
            {
                showContent();
                haveError(errorCode, msg);
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        // A municipality entry carries no separate city, so its province name goes into both
        // fields.
        if(addressEntity.isMunicipalities){
        	params.put("cityName", addressEntity.provinceName);
        	params.put("provinceName", addressEntity.provinceName);
        }else{
        	params.put("provinceName", addressEntity.provinceName);
        	params.put("cityName", addressEntity.cityName);
        }
        VolleyHelper.getDefault().addRequestQueue(
                Server.updateUserData(), callback, params);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
        filterData(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    /**
     * 为ListView填充数据
     */
    private ArrayList<AddressEntity> filledData(List<AddressEntity> date,boolean isCity)
    {
        ArrayList<AddressEntity> SourceDateList = new ArrayList<AddressEntity>();
        for (int i = 0; i < date.size(); i++)
        {
        	String pinyin;
            AddressEntity sortModel = date.get(i);
            if(isCity){
            	// 汉字转换成拼音
            	pinyin = characterParser.getSelling(sortModel.cityName);
            }else{
            	pinyin = characterParser.getSelling(sortModel.provinceName);
            }
            // substring(0, 1) needs a non-empty spelling. A spelling starting with "b" gets the
            // letter "B", and one starting with a digit or any other non-letter gets "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]"))
            {
                sortModel.sortLetters = sortString.toUpperCase();
            } else
            {
                sortModel.sortLetters = "#";
            }
            // Recurses with isCity true, tagging each city by its city name before adding those
            // entities to allCitys.
            if(sortModel.cityList != null){
            	allCitys.addAll(filledData(sortModel.cityList,true));
            }
            SourceDateList.add(sortModel);
        }
        return SourceDateList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr)
    {
        List<AddressEntity> filterDateList = new ArrayList<AddressEntity>();
        // wasCity lets a search with no hits restore the previous mode, since the rows on screen
        // are then left unchanged.
        boolean wasCity = isCity;
        if (StringUtil.isEmpty(filterStr))
        {
        	isCity = false;
            filterDateList =allProvinces;
        } else
        {
        	isCity = true;
            // The input is lowercased, and a city matches when its name contains the text or its
            // spelling starts with it; typing "bei" keeps every city whose spelling begins with
            // "bei".
            filterStr = filterStr.toLowerCase();
            filterDateList.clear();
            for (AddressEntity sortModel : allCitys)
            {
                String name = sortModel.cityName;
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                                filterStr.toString()))
                {
                    filterDateList.add(sortModel);
                }
            }
        }
        // An empty result leaves the adapter showing its previous rows, so isCity is reverted to
        // keep clicks indexing those rows.
        if (filterDateList == null || filterDateList.isEmpty())
        {
        	isCity = wasCity;
        }else{
        	// 根据a-z进行排序
        	Collections.sort(filterDateList, pinyinComparator);
        	if (isCity)
        	{
        		// filteredCitys is refreshed only in city mode; in province mode the click handler
        		// reads allProvinces instead.
        		filteredCitys = filterDateList;
        	}
            // filterAdapter is created by the province response, so this line relies on that
            // response having arrived.
            filterAdapter.updateListView(filterDateList,isCity);
        }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            // The returned city name is written into the province entity picked earlier, so
            // updateUserData sends that province together with the chosen city; a RESULT_OK reply
            // must carry data holding the "city" extra.
            String city = data.getStringExtra("city");
            addressEntity.cityName = city;
			updateUserData();
        }
    }
}
