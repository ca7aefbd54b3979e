package com.lorvevia.ergedd.data;

/**
 * A linked part of the privacy notice: text, link and the title of its web page.
 */
public class PrivacyContentBean {

    private String content;
    private String link;
    private String web_title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getWeb_title() {
        return web_title;
    }

    public void setWeb_title(String web_title) {
        this.web_title = web_title;
    }
}
