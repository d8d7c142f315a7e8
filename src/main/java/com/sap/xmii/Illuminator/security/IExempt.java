package com.sap.xmii.Illuminator.security;

/**
 * Marker interface.
 */
public interface IExempt {
}
