/*
 * Holds an ordered list of CDCManagedEntity rows. It builds the list by draining a result set, one
 * CDCManagedEntity.createFromResultSet call per row, until the rows run out or an optional limit
 * is reached.
 */
package oracle.odi.dataservices.fwk;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CDCManagedEntityList
{
  private List mManagedEntities = new ArrayList();

  public CDCManagedEntityList()
  {
  }

  public void addCDCManagedEntity(CDCManagedEntity pCDCManagedEntity)
  {
    mManagedEntities.add(pCDCManagedEntity);
  }
  
  public int size()
  {
    return mManagedEntities.size();
  }

  /**
   * Return the CDCManagedEntity at the specified index in the list
   */
  public CDCManagedEntity getCDCManagedEntity(int pIdx)
  {
    return (CDCManagedEntity)mManagedEntities.get(pIdx);
  }

  public static CDCManagedEntityList createFromResultSet(ResultSet pResultSet,
                                                         List pManagedEntityColumnsList,
                                                         Integer pMaxRowCount) throws SQLException
  {
    CDCManagedEntityList list = new CDCManagedEntityList();
    CDCManagedEntity cdcEntity = null;
    int count = 0;
    // The limit is tested before the factory call, so no row past the limit is consumed. With
    // pMaxRowCount 2 and five rows, two are read and the cursor stays on row 2. A null limit reads
    // every row, and a limit of 0 or less returns an empty list without moving the cursor.
    while ((pMaxRowCount == null || count < pMaxRowCount.intValue())  &&
           (cdcEntity = CDCManagedEntity.createFromResultSet(pResultSet, pManagedEntityColumnsList)) != null)
    {
      count++;
      list.addCDCManagedEntity(cdcEntity);
    }
    return list;
  }
}
