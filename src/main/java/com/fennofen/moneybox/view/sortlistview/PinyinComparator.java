/*
 * Orders SortModel items by their sortLetters string and treats "#" as greater than any other
 * value.
 */
package com.fennofen.moneybox.view.sortlistview;

import java.util.Comparator;

/**
 * 按首字母 A-Z 排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		// Equality is checked first, so two "#" items compare as 0 rather than 1.
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if (o1.sortLetters.equals("#")) {
			return 1;
		} else if (o2.sortLetters.equals("#")) {
			return -1;
		}
		return o1.sortLetters.compareTo(o2.sortLetters);
	}
}
