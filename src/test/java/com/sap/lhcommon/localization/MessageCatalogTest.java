package com.sap.lhcommon.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The error texts that the server answers with show the arguments that their callers give, and no
 * placeholder that a caller leaves without an argument.
 */
class MessageCatalogTest
{
    private final MessageCatalog errors = new MessageCatalog(Locale.ENGLISH, "bundles/ErrorMessages");

    @Test
    void placeholdersWithoutArgumentsAreLeftOut()
    {
        assertEquals("Invalid role: R1", errors.formatMessage("INVALID_ROLE", new Object[] {"R1"}));
        assertEquals("Invalid parameters error", errors.format("INVALID_PARAMETERS_ERROR"));
        assertEquals("No context found: A1", errors.formatMessage("NO_CTX_FOUND", new Object[] {"A1"}));
        assertEquals("No context found: A1, S1", errors.formatMessage("NO_CTX_FOUND", new Object[] {"A1", "S1"}));
        assertEquals("NO_SUCH_KEY: A1", errors.formatMessage("NO_SUCH_KEY", new Object[] {"A1"}));
    }
}
