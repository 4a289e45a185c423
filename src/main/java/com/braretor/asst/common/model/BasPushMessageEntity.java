/*
 * A pushed message with its text, creation time and read status. status is the only field with a
 * setter, so a message can be marked read on the object itself.
 */
package com.braretor.asst.common.model;

/**
 * 推送消息；status "1" 已读
 */
public class BasPushMessageEntity {

    private String id;
    private String status;
    private String content;
    private long createTime;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
