package oracle.odi.dataservices.fwk;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered list of entities, kept in the order they were added.
 */
public class ManagedEntityList
{

  private List mManagedEntities = new ArrayList();

  public ManagedEntityList()
  {
  }

  public void addManagedEntity(ManagedEntity pManagedEntity)
  {
    mManagedEntities.add(pManagedEntity);
  }

  public int size()
  {
    return mManagedEntities.size();
  }

  /**
   * Return the ManagedEntity at the specified index in the list
   */
  public ManagedEntity getManagedEntity(int pIdx)
  {
    return (ManagedEntity)mManagedEntities.get(pIdx);
  }

  /**
   * Throws for the first entity, in list order, that lacks one of the columns.
   */
  public void assertColsDefined(List pColumnsName) throws InvalidInputMessageException
  {
    Iterator it = mManagedEntities.listIterator();
    while (it.hasNext())
    {
      ManagedEntity pEntity = (ManagedEntity)it.next();
      pEntity.assertColsDefined(pColumnsName);
    }
  }

  /**
   * Return a new ManagedEntityList populated from the records pointed by pResultset
   *
   * @param pMaxRowCount optional maximum number of records returned. null if no limit
   * @throws SQLException
   */
  public static ManagedEntityList createFromResultSet(ResultSet pResultSet,
                                                      List pColumnsList,
                                                      Integer pMaxRowCount) throws SQLException
  {
    ManagedEntityList list = new ManagedEntityList();
    ManagedEntity entity = null;
    int count = 0;
    // As in the CDC variant, the limit is tested first so that no extra row is consumed.
    while ((pMaxRowCount == null || count < pMaxRowCount.intValue())  &&
           (entity = ManagedEntity.createFromResultSet(pResultSet,  pColumnsList)) != null)
    {
      count++;
      list.addManagedEntity(entity);
    }
    return list;
  }
}
