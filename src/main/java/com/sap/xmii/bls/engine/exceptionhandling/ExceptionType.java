/*
 * Exception categories, each tied to a fixed integer code so that a stored number can be mapped
 * back to a category.
 */
package com.sap.xmii.bls.engine.exceptionhandling;

public enum ExceptionType {
    UNKNOWN_TYPE(0),
    ACTION_FAILURE(1),
    INPUT_LINK(2),
    OUTPUT_LINK(3),
    USER_EXCEPTION(4);

    private final int value;

    ExceptionType (int value) {
        this.value = value;
    }

    public int getNumericalValue() {
        return this.value;
    }

    /**
     * Does a linear scan over values(). A code with no match, for example 7, falls back to
     * UNKNOWN_TYPE, as does 0.
     */
    public static ExceptionType getEnumValue(int value) {
        for (ExceptionType type : values()) {
            if (type != null && type.getNumericalValue() == value) {
                return type;
            }
        }
        return UNKNOWN_TYPE;
    }
}
