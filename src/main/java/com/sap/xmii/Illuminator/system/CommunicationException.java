package com.sap.xmii.Illuminator.system;

import com.sap.xmii.Illuminator.logging.LHException;

/**
 * Thrown when a data server, remote system or connection cannot be reached or does not answer
 * properly. The data buffer and the monitoring count these failures apart from query errors.
 */
public class CommunicationException extends LHException {

    private static final long serialVersionUID = 1L;

    /** A failure described by a message key or text. */
    public CommunicationException(String key) {
        super(key);
    }

    /** A failure caused by another exception. */
    public CommunicationException(Throwable cause) {
        super(cause);
    }
}
