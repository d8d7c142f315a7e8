package com.sap.xmii.xacute.core;

/**
 * The IInvoke interface defines the method which a custom step
 * must implement in order to be used in the Xacute framework.
 */
public interface IInvoke {

    /**
     * In this method the custom functionality that this step implements
     * should be contained.
     *
     * @param t   The Transaction in which this step is executed
     * @param log The log device to which the custom step should write information
     *            so that the user can understand what the step did
     * @throws Exception Any exception that is encountered by the step
     */
    void Invoke(Transaction t, ILog log) throws Exception;

    /**
     * Returns the status of an Invoke method call. Implementing classes should return
     * true if no exception was encountered and false if there was an exception.
     *
     * @return true if the InvokeMethod was properly executed, false if there was an exception.
     */
    boolean isSuccess();
}
