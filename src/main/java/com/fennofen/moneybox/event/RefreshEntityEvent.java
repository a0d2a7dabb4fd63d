/*
 * Wraps one MsgEntity, fixed at construction and exposed only through getEntity, since the private
 * field has no setter.
 */
package com.fennofen.moneybox.event;

import com.fennofen.moneybox.bean.MsgEntity;

/**
 * 更新本地表
 */
public class RefreshEntityEvent {
    private MsgEntity entity;

    public RefreshEntityEvent(MsgEntity msgEntity){
        this.entity = msgEntity;
    }

    public MsgEntity getEntity() {
        return entity;
    }
}
