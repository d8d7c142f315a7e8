// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the message keys of communication errors into texts.
 */
public class MessageTranslator {

    private static final Map<String, String> TEXTS = new HashMap<String, String>();

    static {
        TEXTS.put("error.chunkoverflow", "Received data does not fit: {0} bytes still to read, {1} read, buffer of {2} bytes.");
        TEXTS.put("error.data.receivefailed", "Receiving data failed: the connection was closed.");
        TEXTS.put("error.data.receivefailed.reason", "Receiving data failed: {0}");
        TEXTS.put("error.recv.connect", "The connect request is incomplete.");
        TEXTS.put("error.connect.receivefailed", "Receiving the connect request failed: {0}");
        TEXTS.put("error.stream.ioexception", "Reading the stream failed: {0}");
        TEXTS.put("error.argument.missing", "The record holds no value at position {0}.");
        TEXTS.put("error.authentication.field", "Authentication field {0} is missing or malformed.");
        TEXTS.put("error.buffer.overflow", "{0} bytes do not fit into the {1} bytes left in the packet.");
        TEXTS.put("error.parameter.type", "The value at position {0} has the type code {1}, which is not supported.");
    }

    /** Returns the text of the key with the arguments filled in; an unknown key is returned with its arguments. */
    public static String translate(String key, Object... args) {
        String text = TEXTS.get(key);
        if (text != null) {
            return MessageFormat.format(text, args);
        }
        StringBuilder result = new StringBuilder(key);
        for (int i = 0; i < args.length; i++) {
            result.append(i == 0 ? ": " : ", ").append(args[i]);
        }
        return result.toString();
    }
}
