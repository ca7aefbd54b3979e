/*
 * Holds one album exchange code as Gson fills it. expire_at stays an unparsed string, while
 * setIs_expire lets the client change the expired flag locally.
 */
package com.lorvevia.ergedd.data;

/**
 * An album exchange code and when it expires.
 */
public class ExchangeCodeBean {

    private String code;
    private String expire_at;
    private boolean is_expire;

    public String getCode() {
        return code;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public boolean isIs_expire() {
        return is_expire;
    }

    public void setIs_expire(boolean is_expire) {
        this.is_expire = is_expire;
    }
}
