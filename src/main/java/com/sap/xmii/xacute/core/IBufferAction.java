/*
 * Declares an interface with no members for classes to implement.
 */
package com.sap.xmii.xacute.core;

public interface IBufferAction {

}
