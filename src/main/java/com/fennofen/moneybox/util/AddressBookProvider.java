/*
 * Reads every phone entry from the contacts provider and returns them as a JSON string of
 * AddressBook objects with normalized numbers.
 */
package com.fennofen.moneybox.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alibaba.fastjson.JSON;
import com.fennofen.moneybox.bean.AddressBook;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录
 */
public class AddressBookProvider {

	private Context context;

	public AddressBookProvider(Context context) {
		this.context = context;
	}

	/**
	 * @return 联系人的JSON数组[{friendName, friendMobile}]，没有联系人或没有权限时为""
	 */
	public String getAddressBook() {
		List<AddressBook> list = new ArrayList<AddressBook>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				// 只留数字，去掉+86
				String mobile = String.valueOf(cursor.getString(1)).replaceAll("\\D", "");
				if (mobile.length() == 13 && mobile.startsWith("86")) {
					mobile = mobile.substring(2);
				}
				if (mobile.length() > 0) {
					AddressBook book = new AddressBook();
					book.friendName = cursor.getString(0);
					book.friendMobile = mobile;
					list.add(book);
				}
			}
		} catch (SecurityException e) {
			// 没有读取通讯录的权限
		} finally {
			// Closing in finally frees the cursor on both the normal path and the
			// permission-denied path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list.isEmpty() ? "" : JSON.toJSONString(list);
	}
}
