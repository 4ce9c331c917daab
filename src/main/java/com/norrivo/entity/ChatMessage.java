/*
 * A wrapper whose payload is the ChatDetail to add to the chat.
 */
package com.norrivo.entity;

/**
 * What the long poll delivers: a new chat message.
 */
public class ChatMessage {
    private ChatDetail payload;

    public ChatDetail getPayload() {
        return payload;
    }
}
