/*
 * Records the items removed by a purge, each as a type, name and string id, along with start and
 * end timestamps, and renders them as text. Both constructors set start and end to the same
 * instant, so the elapsed time reads 0 until setEndDateCompletion is called. Sub-reports can be
 * merged by concatenateSubPurgeLogReportItems.
 */
package oracle.odi.domain.runtime.purge;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Report of a purge operation: the purged items, along with the start and end time.
 */
public class PurgeLogServiceReport
{
  private ArrayList<PurgedItem>     purgedItems = new ArrayList<PurgedItem>();
  private Date                      startDate;
  private Date                      endDate;
  private String                    reportName = "BlankPurgeLogServiceReport";
  
  public PurgeLogServiceReport()
  {
    startDate = new Date();
    endDate = startDate;
  }
  
  public PurgeLogServiceReport(final String pReportName)
  {
    reportName = pReportName;
    startDate = new Date();
    endDate = startDate;
  }
  
  public ArrayList<PurgedItem> getPurgedItems()
  {
    // Returns the live list, so changes made by callers alter this report.
    return purgedItems;
  }

  public void addPurgeItem(final String pType, final String pName, final String pId)
  {
    purgedItems.add(new PurgedItem (pType, pName, pId));
  }
  
  public void addPurgeItem(final String pType, final String pName, final Number pId)
  {
    // Numeric ids are stored as text via toString; a null pId throws NullPointerException.
    purgedItems.add(new PurgedItem (pType, pName, pId.toString()));
  }
  
  public void setEndDateCompletion()
  {
    endDate = new Date();
  }

  @Override
  public String toString() 
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("PurgeLogServiceReport " + reportName);
    // Dates are formatted with the default locale's date-time style.
    DateFormat df = DateFormat.getDateTimeInstance();
    buffer.append("\nstart time   :" + df.format(startDate));
    buffer.append("\nend time     :" + df.format(endDate));
    // For example, a start at 1000 ms and an end at 1250 ms prints 250.
    buffer.append("\nelapsed time (ms) :" + (endDate.getTime() - startDate.getTime()));
    // The list prints through PurgedItem.toString, giving for example [Type: T name: N id: 5].
    buffer.append("\nPurgedItem : \n" + this.getPurgedItems());
    return buffer.toString();
  }
  
  public void concatenateSubPurgeLogReportItems(final PurgeLogServiceReport plsReport)
  {
    // Only the items are copied; this report's name and dates stay unchanged.
    purgedItems.addAll(plsReport.getPurgedItems());
  }
  
  /**
   * Type, name and id of one purged item.
   */
  public static class PurgedItem 
  {
    private String mType;
    private String mName;
    private String mId;
    
    public PurgedItem(final String pType, final String pName, final String pId)
    {
      mType = pType;
      mName = pName;
      mId   = pId;
    }

    public String getType()
    {
      return mType;
    }

    public String getName()
    {
      return mName;
    }

    public String getId()
    {
      return mId;
    }
    
    public String toString()
    {
      return "Type: " + mType + " name: " + mName + " id: " + mId;
    }
  }
}
