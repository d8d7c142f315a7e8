/*
 * Tags a link's data direction as Input or Output; it is passed as ioType when a link is
 * initialized.
 */
package com.sap.xmii.bls.engine;

public enum LinkType {
	Input,
	Output
}
