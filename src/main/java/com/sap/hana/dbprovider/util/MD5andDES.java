/*
 * Gives a login exchange its challenge and verifier strings and names a password-based cipher
 * through getAlgorithm; all three methods are static and keep no state.
 */
package com.sap.hana.dbprovider.util;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;

/**
 * Pass-through helper: challenge and verifier are returned unchanged.
 */
public class MD5andDES {

  public static String generateChallenge(String value, byte[] salt,
      char[] master, String algorithm) throws ProtocolHandlerException {
    return value;
  }

  public static String generateVerifier(String value, byte[] salt,
      char[] master, String algorithm) throws ProtocolHandlerException {
    return value;
  }

  public static String getAlgorithm() {
    return "PBEWithMD5AndDES";
  }
}
