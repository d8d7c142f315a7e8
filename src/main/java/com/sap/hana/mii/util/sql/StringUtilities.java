package com.sap.hana.mii.util.sql;

public final class StringUtilities
{

  public static final String STRING_EMPTY = "";
  
  
  /**
   * Returns as string without xMII extension.
   *
   * @param objectNameWithExtension object name with extension (e.g. .left)
   * 
   * @return object name without the extension, or an empty string for <code>null</code>
   */
  public static String stripExtensionFromxMIIObject( String objectNameWithExtension )
  {
    String resu;
    int ipos;
    if (objectNameWithExtension != null)
    {
      resu = objectNameWithExtension;
      // Cuts at the last dot, so "a.b.left" becomes "a.b"; a name without a dot is returned
      // unchanged.
      ipos = resu.lastIndexOf(".");
      if (ipos >= 0)
      {
        resu = objectNameWithExtension.substring(0,ipos);
      }
    }
    else
    {
      resu = STRING_EMPTY;
    }
    return resu;
  }
  
  
  
  /**
   * Removes all single and double quotes from the string. 
   * 
   * @param input string containing the quotes
   *  
   * @return string without quotes
   */
  public final static String removeQuotes( String input )
  {
    if ( input == null ) {return input;};
    // Removes every quote, including ones inside the text, not only surrounding ones.
    return input.replaceAll("[\"']", "");
  }
  
  
  /**
   * Checks if the string is valid, i.e. nonempty and not null 
   * 
   * @param input string to check
   * @return <code>true</code> if the string is not null and not empty
   */
  public static boolean isStringValid(String input)
  {
    // A string of blanks counts as valid; only null and "" are rejected.
    if (input == null || STRING_EMPTY.equals(input))
    {
      return false;
    }
    return true;
  }
  

  
  
  /**
   * Replaces an empty or null string by a verbal representation
   * 
   * @param value string to represent
   * @return representation string
   */
  public final static String getStringRepresentation (String value)
  {
    String resu;
    if (value == null)
    {
      // A literal value "NULL" or "EMPTY" is indistinguishable from the null or empty cases in the
      // output.
      resu = "NULL";
    }
    else if (value.equals(STRING_EMPTY))
    {
      resu = "EMPTY";
    }
    else
    {
      resu = value;
    }
    return resu;
  }
  
  
}
