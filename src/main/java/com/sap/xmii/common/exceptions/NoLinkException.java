package com.sap.xmii.common.exceptions;

/**
 * Exception thrown if the user wants to work with a link of listViewer
 * but no link is there (did not select or is in a path without a link)
 */
public class NoLinkException extends Exception {

    /**
     * text becomes the exception message.
     */
    public NoLinkException(final String text) {
        super(text);
    }
}
