/*
 * Public-field record of one system message: ids, title, content, creation time, read and open
 * flags, and a separate isChecked boolean.
 */
package com.fennofen.moneybox.bean;

public class SystemMsg {

    public String systemMessageId;

    public boolean isChecked;

    public int isOpen;
    public String userIdLong;
    public String content;
    public String userId;
    public String title;
    public String status;
    public int isRead;
    public String createTime;
}
