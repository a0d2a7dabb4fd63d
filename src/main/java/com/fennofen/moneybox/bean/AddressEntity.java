/*
 * Sortable province or city entry for address picking; a province entry can carry its cities in
 * cityList.
 */
package com.fennofen.moneybox.bean;

import com.fennofen.moneybox.view.sortlistview.SortModel;

import java.util.ArrayList;

/**
 * 选择城市的地址簿
 */

public class AddressEntity extends SortModel {

    /**
     * 省
     */
    public String provinceName;

    /**
     * 市
     */
    public String cityName;

    /**
     * 判断是不是直辖市的,默认false
     */
    public boolean isMunicipalities;

    /**
     * Nested entries of the same type; it starts null because nothing here creates the list.
     */
    public ArrayList<AddressEntity> cityList;
}
