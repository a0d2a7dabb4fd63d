/*
 * Serializable message marker holding a user id, a message user id and a latest-position value,
 * all of which start as empty strings. getDefault builds a marker whose userId is the DEFAULT
 * constant, leaving the other two values empty.
 */
package com.fennofen.moneybox.bean;

import java.io.Serializable;

/**
 * 记录消息实体 消息
 */

public class MsgEntity implements Serializable {

    private String userId = "";
    // 消息的用户ID
    private String msgUserId = "";
    // 最后一条 或者 最后的位置
    private String latestSystem = "";

    /**
     * Arguments are stored as given, so passing null replaces the empty-string defaults.
     */
    public MsgEntity(String userId, String msgUserId, String latestSystem) {
        this.userId = userId;
        this.msgUserId = msgUserId;
        this.latestSystem = latestSystem;
    }

    public MsgEntity() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsgUserId() {
        return msgUserId;
    }

    public void setMsgUserId(String msgUserId) {
        this.msgUserId = msgUserId;
    }

    public String getLatestSystem() {
        return latestSystem;
    }

    public void setLatestSystem(String latestSystem) {
        this.latestSystem = latestSystem;
    }

    /**
     * The userId that getDefault assigns; compare against this constant rather than repeating the
     * literal.
     */
    public final static String DEFAULT = "ffff";

    /**
     * 用户MSGId userId = DEFAULT
     */
    public static MsgEntity getDefault() {
        // Only userId changes here, so msgUserId and latestSystem stay empty.
        MsgEntity defaultEntity = new MsgEntity();
        defaultEntity.setUserId(DEFAULT);
        return defaultEntity;
    }

    @Override
    public String toString() {
        return "MsgEntity [userId=" + userId + ", msgUserId=" + msgUserId + ", latestSystem=" + latestSystem + "]";
    }
}
