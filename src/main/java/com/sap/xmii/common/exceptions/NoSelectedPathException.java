package com.sap.xmii.common.exceptions;

/**
 * Exception thrown if no listViewer path is selected (or no path exists).
 */
public class NoSelectedPathException extends Exception {

    /**
     * text becomes the exception message.
     */
    public NoSelectedPathException(final String text) {
        super(text);
    }
}
