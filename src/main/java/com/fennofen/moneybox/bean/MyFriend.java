/*
 * Public-field record for one friend, extending SortModel so it can be used wherever a SortModel
 * is expected.
 */
package com.fennofen.moneybox.bean;

import com.fennofen.moneybox.view.sortlistview.SortModel;

public class MyFriend extends SortModel {

    public String friendUserId;
    public String headPortrait;
    public String nickname;
    public int gender;
    public String referrer;
    public String memberNo;


}
