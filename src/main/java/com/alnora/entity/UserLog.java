/*
 * A plain holder for one user-action log entry, recording who acted, what the action was, which
 * resource was involved and details of the device. All fields are strings with no validation, and
 * the setters are listed before the getters.
 */
package com.alnora.entity;

/**
 * 用户操作记录类
 *
 */
public class UserLog {
    private String username;        // 用户名
    private String time;            // 时间
    private String event;           // 动作
    private String sourcename;      // 资源名称
    private String sourcetype;      // 资源类型
    private String devicetype;      // 终端设备
    /**
     * Stored as the given string without checks; null is accepted.
     */
    private String imei;            // 设备唯一id
    private String sysinfo;         // 系统版本
    /**
     * The x,y,z form is just text in a single string; nothing here splits it or checks it.
     */
    private String location;        // 位置，格式：x,y,z

    public void setUsername(String username) {
        this.username = username;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    public void setSourcetype(String sourcetype) {
        this.sourcetype = sourcetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSysinfo(String sysinfo) {
        this.sysinfo = sysinfo;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    public String getUsername() {
        return username;
    }

    public String getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }

    public String getSourcename() {
        return sourcename;
    }

    public String getSourcetype() {
        return sourcetype;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public String getImei() {
        return imei;
    }

    public String getSysinfo() {
        return sysinfo;
    }

    public String getLocation() {
        return location;
    }
}
