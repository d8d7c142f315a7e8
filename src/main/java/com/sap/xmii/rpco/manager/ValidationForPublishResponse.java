package com.sap.xmii.rpco.manager;

import java.util.List;

/**
 * Outcome of the checks made before a notification is published to PCo: every check that failed
 * adds its message, so the user sees all of them at once.
 */
public class ValidationForPublishResponse {

    private boolean success;
    private List<String> messages;

    public ValidationForPublishResponse(boolean success, List<String> messages) {
        this.success = success;
        this.messages = messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * Adds one message to the list.
     */
    public void setMessage(String message) {
        messages.add(message);
    }

    /**
     * Adds the given messages to those already collected.
     */
    public void setMessages(List<String> messages) {
        this.messages.addAll(messages);
    }
}
