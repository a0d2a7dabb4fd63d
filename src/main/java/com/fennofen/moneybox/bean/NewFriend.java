package com.fennofen.moneybox.bean;

public class NewFriend {
	public String memberNewFriendsId;// 新朋友表Id
	public String userId;// 用户Id
	public String friendUserId;// 朋友Id
	public String headPortrait;// 头像
	public String nickname;// 昵称
	public String friendRequest;// 朋友请求
	/**
	 * Here 1 means applied, 2 approved and 3 complete, while SearchFriend uses 1 for approved and
	 * 2 for complete.
	 */
	public int friendStatus;// 好友请求状态:1,已申请;2,通过申请;3,完成
	public int friendType;// 朋友类型:1,媒人;2,媒人新朋友
	public String memberNo;// 媒人编号


}
