package com.lorvevia.ergedd.data;

/**
 * Answer of the sign-in calls (SMS token, WeChat token, one-tap token): the token that later
 * calls carry, and the signed-in user.
 */
public class UserResp {

    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
