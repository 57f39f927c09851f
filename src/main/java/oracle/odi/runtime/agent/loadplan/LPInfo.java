package oracle.odi.runtime.agent.loadplan;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 *
 * Holds information required to advance load plan step. Combination of 4 fields lp instance id, run number, par and
 * child session step id and exception step id uniquely identify a load plan step during multiple runs of a parent
 * session. LPInfo instance is serializable and can be sent to another JVM.
 */
public class LPInfo implements Serializable
{
  private static final long serialVersionUID = -2126908730487772693L;

  public final long lpInstId;
  public final long runNo;
  public final long stepId;
  public final long excStepId;

  /**
   * Constructor for LPInfo. All fields are needed to accurately identify the load plan step at the time of advancing.
   *
   * @param lpInstanceId
   *          load plan instance id
   * @param runNo
   *          run number of the load plan instance
   * @param stepId
   *          child session step id
   * @param excStepId
   *          step id of the exception step of parent session step.
   */
  public LPInfo(long lpInstanceId, long runNo, long stepId, long excStepId)
  {
    lpInstId = lpInstanceId;
    this.runNo = runNo;
    this.stepId = stepId;
    this.excStepId = excStepId;
  }

  /**
   * Constructor for reconstructing LPInfo object from a string representation returned by toString. Throws
   * IllegalArgumentException if the string representation doesn't contain required lp fields comma separated
   *
   * @param encodedString
   *          string representation of LPInfo object
   */
  public LPInfo(String encodedString)
  {
    // Returns null for a null argument, so a null string fails here with a NullPointerException
    // rather than IllegalArgumentException.
    long[] lpInfoArr = decodeLPSummaryString(encodedString);
    lpInstId = lpInfoArr[0];
    runNo = lpInfoArr[1];
    stepId = lpInfoArr[2];
    excStepId = lpInfoArr[3];
  }

  /**
   * Checks equality of two LPInfo objects.
   *
   * @param obj
   *          LPInfo to compare
   * @return true if obj is equal. Otherwise false.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    // The null test is redundant because instanceof is already false for null; subclasses of
    // LPInfo pass this check.
    if (!(obj instanceof LPInfo) || obj == null)
    {
      return false;
    }

    LPInfo copy = (LPInfo) obj;
    return (lpInstId == copy.lpInstId) && (runNo == copy.runNo) && (stepId == copy.stepId) && (excStepId == copy.excStepId);
  }

  @Override
  public int hashCode()
  {
    // XOR of the four ids folded to int; equal objects always hash alike, but swapping two ids
    // gives the same hash, e.g. (1,2,0,0) and (2,1,0,0).
    return (int) (lpInstId ^ runNo ^ stepId ^ excStepId);
  }

  /**
   * Returns comma separated string representation of LPInfo object. The string can be turned back into an LPInfo
   * object by the LPInfo(String) constructor. This string can be persisted and sent to another JVM.
   *
   * @return comma separated string representation of LPInfo object
   */
  @Override
  public String toString()
  {
    // Format must stay exactly four comma separated longs, e.g. "12,3,40,0", because
    // decodeLPSummaryString rejects any other token count.
    return "" + lpInstId + "," + runNo + "," + stepId + "," + excStepId;
  }

  /**
   * Parses exactly four comma separated longs in field order. StringTokenizer skips empty tokens,
   * so "1,,2,3,4" is accepted as 1,2,3,4.
   */
  public long[] decodeLPSummaryString(String encodedString)
  {
    if (encodedString == null)
    {
      return null;
    }

    StringTokenizer st = new StringTokenizer(encodedString, ",");
    long[] lpInfoArr = new long[4];

    try
    {
      if (st.hasMoreTokens())
      {
        lpInfoArr[0] = Long.parseLong(st.nextToken());
      }
      else
      {
        throw new IllegalArgumentException();
      }

      if (st.hasMoreTokens())
      {
        lpInfoArr[1] = Long.parseLong(st.nextToken());
      }
      else
      {
        throw new IllegalArgumentException();
      }

      if (st.hasMoreTokens())
      {
        lpInfoArr[2] = Long.parseLong(st.nextToken());
      }
      else
      {
        throw new IllegalArgumentException();
      }

      if (st.hasMoreTokens())
      {
        lpInfoArr[3] = Long.parseLong(st.nextToken());
      }
      else
      {
        throw new IllegalArgumentException();
      }

      // A fifth token is rejected so that strings with extra fields are not silently truncated.
      if (st.hasMoreTokens())
      {
        throw new IllegalArgumentException();
      }
    }
    catch (NumberFormatException e)
    {
      // Converting  NumberFormatException to IllegalArgumentException as both are runtime exceptions.
      throw new IllegalArgumentException();
    }

    return lpInfoArr;
  }

}
