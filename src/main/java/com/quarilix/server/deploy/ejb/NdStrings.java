package com.quarilix.server.deploy.ejb;

import com.quarilix.util.NdStringsLoader;

/**
 * Localized strings for the NDServer EJB Deploy package.
 */
public class NdStrings
{
  /** The wrapped strings. */
  private static NdStringsLoader loader =
    new NdStringsLoader(NdStrings.class);

  /**
   * Retrieves a string.
   * @param textId the text Id.
   * @return the value pertaining to the Id.
   * @exception NdWrappedRuntimeException on any error.
   */
  static String get(String textId)
  {
    // Ids are passed as they stand, so a caller's spelling must match the stored id exactly.
    return loader.get(textId);
  }

  /**
   * Formats a string using the <TT>MessageFormat</TT> class.
   * @param textId the text Id.
   * @param params the parameter array.
   * @return the formatted string.
   * @exception NdWrappedRuntimeException on any error.
   */
  static String formatArray(String textId, Object params[])
  {
    // Parameters are applied in array order to the pattern placeholders, with element 0 going to
    // {0}.
    return loader.format(textId,params);        
  }

  /**
  * Formats a string using the <TT>MessageFormat</TT> class.
  * @param textId the text Id.
  * @param p1 the first parameter.
  * @return the formatted string.
  * @exception NdWrappedRuntimeException on any error.
  */
  static String formatOne(String textId, Object p1)
  {
    // p1 fills placeholder {0} of the pattern.
    return loader.format(textId, p1);
  }

  /**
  * Formats a string using the <TT>MessageFormat</TT> class.
  * @param textId the text Id.
  * @param p1 the first parameter.
  * @param p2 the second parameter.
  * @return the formatted string.
  * @exception NdWrappedRuntimeException on any error.
  */
  static String formatTwo(String textId, Object p1, Object p2)
  {
    // p1 and p2 fill {0} and {1}.
    return loader.format(textId, p1, p2);
  }

  /**
  * Formats a string using the <TT>MessageFormat</TT> class.
  * @param textId the text Id.
  * @param p1 the first parameter.
  * @param p2 the second parameter.
  * @param p3 the third parameter.
  * @return the formatted string.
  * @exception NdWrappedRuntimeException on any error.
  */
  static String formatThree(String textId, Object p1, Object p2, Object p3)
  {
    // p1 to p3 fill {0} to {2}.
    return loader.format(textId, p1, p2, p3);
  }

  /**
  * Formats a string using the <TT>MessageFormat</TT> class.
  * @param textId the text Id.
  * @param p1 the first parameter.
  * @param p2 the second parameter.
  * @param p3 the third parameter.
  * @param p4 the fourth parameter.
  * @return the formatted string.
  * @exception NdWrappedRuntimeException on any error.
  */
  static String formatFour(
    String textId, Object p1, Object p2, Object p3, Object p4)
  {
    // p1 to p4 fill {0} to {3}.
    return loader.format(textId, p1, p2, p3, p4);
  }    
}
