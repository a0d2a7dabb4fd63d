package com.fennofen.moneybox.event;

/**
 * 更新银行卡之后的通知
 */
public class BindEvent {
}
