/*
 * A plain holder for one private message, with a sender, a receiver, its text, a read flag and the
 * send and read times. Every field is private and boxed or a string, so each value reads null
 * until set.
 */
package com.alnora.entity;

/**
 * 私信实体类
 *
 */
public class Msg {
    private Integer id;             // 消息id
    private Integer user_code;      // 收消息人
    private Integer message_code;   // 发消息人
    private String send_time;       // 发送时间
    /**
     * This is a boxed Integer, so null, meaning never set, is distinct from 0, meaning unread.
     */
    private Integer see_status;     // 状态，0未读，1已读
    private String comment;         // 评论内容
    /**
     * Kept as a raw string; it is never parsed.
     */
    private String see_timeDate;    // 阅读时间


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUser_code() {
        return user_code;
    }

    public void setUser_code(Integer user_code) {
        this.user_code = user_code;
    }

    public Integer getSee_status() {
        return see_status;
    }

    public void setSee_status(Integer see_status) {
        this.see_status = see_status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getMessage_code() {
        return message_code;
    }

    public void setMessage_code(Integer message_code) {
        this.message_code = message_code;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getSee_timeDate() {
        return see_timeDate;
    }

    public void setSee_timeDate(String see_timeDate) {
        this.see_timeDate = see_timeDate;
    }

}
