/*
 * Shared constants for the chat module: intent extra keys and the integer codes sent with them,
 * for image selection, the field being edited on a modify screen, and which support line a chat is
 * aimed at.
 */
package com.easemob.hx;

public class Constant {
	public static final String PICTURE_MSG = "type";
	// 新的朋友
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 群聊
	public static final String GROUP_USERNAME = "item_groups";

	public static final String ACCOUNT_REMOVED = "account_removed";

	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	public static final String DEFAULT_COSTOMER_APPKEY = "YOUR_ORG#YOUR_APP";
	public static final String DEFAULT_COSTOMER_ACCOUNT = "kefu-1";
	public static final String DEFAULT_ACCOUNT_PWD = "YOUR_DEFAULT_PASSWORD";
	
	 /**
	  * Image-selection codes 0 to 4, carried under INTENT_CODE_IMG_SELECTED_KEY.
	  */
	 public static final int INTENT_CODE_IMG_SELECTED_DEFAULT = 0;
	 public static final String INTENT_CODE_IMG_SELECTED_KEY = "img_selected";
	 public static final int INTENT_CODE_IMG_SELECTED_1 = 1;
	 public static final int INTENT_CODE_IMG_SELECTED_2 = 2;
	 public static final int INTENT_CODE_IMG_SELECTED_3 = 3;
	 public static final int INTENT_CODE_IMG_SELECTED_4 = 4;
		
	 public static final String MODIFY_ACTIVITY_INTENT_CONTENT = "content";
	 public static final String MODIFY_ACTIVITY_INTENT_INDEX = "index";
	 /**
	  * Field codes carried under MODIFY_ACTIVITY_INTENT_INDEX, with the edited text under
	  * MODIFY_ACTIVITY_INTENT_CONTENT.
	  */
	 public static final int MODIFY_INDEX_DEFAULT = 0;
	 public static final int MODIFY_INDEX_APPKEY = 1;
	 public static final int MODIFY_INDEX_ACCOUNT = 2;
	 public static final int MODIFY_INDEX_NICK = 3;
	 
	 /**
	  * Codes carried under MESSAGE_TO_INTENT_EXTRA; PopupListWindow sends 1 for pre-sales or 2 for
	  * after-sales when it starts HxLoginActivity.
	  */
	 public static final int MESSAGE_TO_DEFAULT = 0;
	 public static final int MESSAGE_TO_PRE_SALES = 1;
	 public static final int MESSAGE_TO_AFTER_SALES = 2;
	 public static final String MESSAGE_TO_INTENT_EXTRA = "message_to";
}
