/*
 * Inherits all Proxy behavior unchanged, adding and overriding nothing.
 */
package com.sap.xmii.Illuminator.connectors.Proxy;

public class VirtualXacute
extends Proxy {
}
