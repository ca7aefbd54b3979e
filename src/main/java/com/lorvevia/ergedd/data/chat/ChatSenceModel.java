package com.lorvevia.ergedd.data.chat;

/**
 * A scene of the AI chat, with the prompt that sets it up.
 */
public class ChatSenceModel {

    private int id;
    private String title;
    private String system_prompt;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSystem_prompt() {
        return system_prompt;
    }
}
