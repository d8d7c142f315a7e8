package com.sap.xmii.xacute.core;

import java.awt.Image;
import java.io.Serializable;

/**
 * The IAction interface defines the methods which an action must
 * implement in order to be executed as part of a Xacute
 *  Transaction. An action can be parameterized and perform
 *  some work using the parameters. This interface in
 *  conjunction with IMappable lets the power users of 
 *  Xacute do more interesting things i.e. design their own
 *  control flow or coarse grained reusable actions.
 */
public interface IAction extends Serializable {

    /**
     * This method is invoked prior to starting the execution of an action. It typically
     * is used to initialize any resources needed during the action execution.
     * The throwException parameter is a boolean value which indicates whether
     * exceptions should be thrown or just logged.
     *
     * @param t The transaction in which this action is executing
     * @param throwException If true, the implementation is expected to throw any
     *                       exceptions it encounters, so that execution can abort. else
     *                       it just has to log the error
     */
    void InitAction(Transaction t, boolean throwException);

    /**
     * This method is invoked prior to ending the execution of an action. It typically
     * is used to release the resources allocated during the action execution.
     */
    void DestroyAction(Transaction t, ILog log) throws Exception;

    /**
     * This method returns an Image object representation for the icon that
     * is used to represent this step in the Xacute GUI. If no icon is
     * necessary, it should return null.
     *
     * @return An Image object or null
     */
    Image LoadIcon();
}
