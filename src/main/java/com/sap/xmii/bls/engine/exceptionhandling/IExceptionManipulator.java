/*
 * Contract for raising a message as an exception and for switching action and link exceptions on
 * or off separately.
 */
package com.sap.xmii.bls.engine.exceptionhandling;

public interface IExceptionManipulator {
    void throwException(String message);
    void enableActionExceptions(boolean isEnabled);
    void enableLinkExceptions(boolean isEnalbed);
}
