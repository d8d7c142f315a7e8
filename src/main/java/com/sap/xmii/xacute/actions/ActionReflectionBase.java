/*
 * Abstract base that adds no members, so subclasses inherit only ActionReflectionTemplate's
 * behavior.
 */
package com.sap.xmii.xacute.actions;

public abstract class ActionReflectionBase extends com.sap.xmii.xacute.core.ActionReflectionTemplate {

}
