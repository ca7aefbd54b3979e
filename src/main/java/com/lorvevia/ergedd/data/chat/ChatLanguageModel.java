package com.lorvevia.ergedd.data.chat;

/**
 * A language (role) of the AI chat.
 */
public class ChatLanguageModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
