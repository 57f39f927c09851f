package oracle.ogg.domain;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Join table between OggMapping and OggTableMapping for defining Exception Handling
 *
 */
public class OggExceptionMappingJoin extends AbstractRepositoryEntity {

  private ValueHolderInterface  mapping = new ValueHolder() ;
  private ValueHolderInterface  tableMapping = new ValueHolder() ;

  /**
   * Constructor used by Persistence Manager only
   */
  private OggExceptionMappingJoin() {
  }

  /**
   * Use Constructor to create a join between OggMapping and OggTableMapping
   *
   * @param pMap         - The OggMapping to associate the JoinTable with
   * @param pTabMap      - The OggTableMapping to associate the JoinTable with
   */
  OggExceptionMappingJoin(OggMapping pMap, OggTableMapping pTabMap) {
    // Both sides are required, so a join built through this constructor always has both ends set.
    Assert.notNull(pMap, "mapping");
    Assert.notNull(pTabMap, "tableMapping");

    this.mapping.setValue(pMap);
    this.tableMapping.setValue(pTabMap);
  }

  /**
   * Return the associated OggMapping which this object is defining the join for.
   * @return The associated OggMapping which this object is defining the join for.
   */
  public OggMapping getMapping() {
      return (OggMapping)ValueHolderHelper.getValue(mapping);
  }

  /**
   * Return the associated OggTableMapping which this object is defining the join for.
   * @return The associated OggTableMapping which this object is defining the join for.
   */
  public OggTableMapping getTableMapping() {
      return (OggTableMapping)ValueHolderHelper.getValue(tableMapping);
  }

  @Override
  public Serializable getInternalId() {
      // The identity is the pair of mapping id and table mapping id. It throws if either side is
      // unset, which only the persistence constructor can leave.
      return new Serializable[] { getMapping().getMappingId(), getTableMapping().getTableMappingId()};
  }

  @Override
  public IRepositoryEntity getSecurityContainer() {
      // Security follows the table mapping side of the join, not the mapping.
      return getTableMapping().getSecurityContainer();
  }

}
