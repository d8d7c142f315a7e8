/*
 * Pairs a DOM result document with an array of servlet cookies, both held in public fields.
 */
package com.sap.xmii.bls.executables.actions.sap;

import javax.servlet.http.Cookie;

import org.w3c.dom.Document;

public class BCCallResults
{
    public Document result;
    public Cookie[] cookies;
}
