/*
 * Stand-in for the closed Aliyun player SDK: the URL a player is given to play (see AliPlayer).
 */
package com.aliyun.player.source;

public class UrlSource {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
