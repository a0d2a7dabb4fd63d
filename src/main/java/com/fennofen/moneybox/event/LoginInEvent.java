package com.fennofen.moneybox.event;

/**
 * 登录, 登出事件
 */
public class LoginInEvent {

    /**
     * Defaults to false, which means logout, if never set.
     */
    public boolean loginOrLogout;   //true 登录   false 登出
}
