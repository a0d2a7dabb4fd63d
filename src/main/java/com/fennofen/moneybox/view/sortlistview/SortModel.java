/*
 * Serializable holder for the pinyin initial shown for a list entry.
 */
package com.fennofen.moneybox.view.sortlistview;

import java.io.Serializable;

public class SortModel implements Serializable{

	public String sortLetters;	//显示数据拼音的首字母
}
