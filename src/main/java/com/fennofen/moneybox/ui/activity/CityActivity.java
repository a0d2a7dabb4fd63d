package com.fennofen.moneybox.ui.activity;

/**
 * 选择开户城市：ProvinceActivity 按传入的 provinceId/provinceCode 列出该省的城市，
 * 点选的城市以 Province 放在 "province" 中返回
 */
public class CityActivity extends ProvinceActivity {

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText("选择城市");
	}
}
