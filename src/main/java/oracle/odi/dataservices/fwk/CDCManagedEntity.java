/*
 * Wraps one row of a change-data-capture result set. It holds the column values read by
 * ManagedEntity.createFromResultSet, plus the JRN_DATE and JRN_FLAG columns of the same row.
 * createFromResultSet moves the cursor only once, inside the ManagedEntity call, and then reads
 * the two extra columns from that current row.
 */
package oracle.odi.dataservices.fwk;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class CDCManagedEntity
{
  private ManagedEntity mManagedEntity;
  private Date mJrnDate;
  private String mJrnFlag;

  public CDCManagedEntity()
  {
  }

  public Date getJrnDate()
  {
    return mJrnDate;
  }

  public void setJrnDate(Date pJrnDate)
  {
    mJrnDate = pJrnDate;
  }

  public String getJrnFlag()
  {
    return mJrnFlag;
  }

  public void setJrnFlag(String pJrnFlag)
  {
    mJrnFlag = pJrnFlag;
  }

  public ManagedEntity getManagedEntity()
  {
    return mManagedEntity;
  }

  public void setManagedEntity(ManagedEntity pManagedEntity)
  {
    mManagedEntity = pManagedEntity;
  }

  public static CDCManagedEntity createFromResultSet(ResultSet pResultSet,
                                                     List pManagedEntityColumnsList) throws SQLException
  {
    ManagedEntity entity = ManagedEntity.createFromResultSet(pResultSet, pManagedEntityColumnsList);
    // A null entity means the result set has no further row. The null is passed on so that list
    // builders know to stop.
    if (entity == null)
      return null;
    CDCManagedEntity cdcEntity = new CDCManagedEntity();
    cdcEntity.setManagedEntity(entity);
    // The casts require the driver to return a java.util.Date, or a subclass such as
    // java.sql.Timestamp, for JRN_DATE and a String for JRN_FLAG. Any other type throws
    // ClassCastException.
    cdcEntity.setJrnDate((Date)pResultSet.getObject("JRN_DATE"));
    cdcEntity.setJrnFlag((String)pResultSet.getObject("JRN_FLAG"));
    return cdcEntity;
  }
}
