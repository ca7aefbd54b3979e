/*
 * Stand-in for the closed Aliyun player SDK: what a player reports to OnErrorListener (see AliPlayer
 * for the codes it uses).
 */
package com.aliyun.player.bean;

public class ErrorInfo {

    private int code;
    private String msg;
    private String extra;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
