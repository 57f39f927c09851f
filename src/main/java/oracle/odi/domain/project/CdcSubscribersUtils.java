package oracle.odi.domain.project;

import com.torrorix.tools.core.SnpsStringTools;

/**
 * Utility methods to manipulate SUBSCRIBERS attribute of KMs
 * Tha attribute value is stored as a list separated by commas
 * 
 * For example: "CDC_SUBSCRIBER,SUBS1,SUBS_2" 
 *  
 */
abstract class CdcSubscribersUtils
{

  /**
   *  Separator used for items in the subscribers string
   */
  public static final String SUBSCRIBERS_LIST_SEPARATOR = ",";

  /**
   * Parse a subscribers string to obtain values
   * 
   * @param pSubscribers
   * @return array of subscribers parsed from the string
   */
  public static String[] parseSubscribers(
      final String pSubscribers
  )
  {
    // Splits on commas, e.g. "CDC_SUBSCRIBER,SUBS1,SUBS_2" gives three entries.
    String[] subsStrs = SnpsStringTools.tokenizeToStringArray(
        pSubscribers
        , SUBSCRIBERS_LIST_SEPARATOR
    );
    return subsStrs;
  }

  /**
   * Format an array of subscribers in a string 
   * 
   * @param pSubscribers
   * @return a string with the values of the subscribers, separated by commas
   * 
   */
  public static String formatSubscribers(
      final String[] pSubscribers
  )
  {
    // Joins with commas and no spaces, e.g. {"A","B"} gives "A,B". A null array and an empty array
    // both give "". A null element is written as the text null.
    if (pSubscribers != null)
    {
      StringBuffer sBuffer = new StringBuffer();
      for (int i = 0; i < pSubscribers.length; i++)
      {
        if (i != 0)
        {
          sBuffer.append(SUBSCRIBERS_LIST_SEPARATOR);
        }
        sBuffer.append(pSubscribers[i]);
      }
      return sBuffer.toString();
    }
    return "";
  }

}
