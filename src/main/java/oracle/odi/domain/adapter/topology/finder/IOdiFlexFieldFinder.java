/*
 * Declares lookups for flex fields of one type: a single field by code, or every field tied to an
 * entity class. Overloads of the class lookup also take a technology code or a collection of
 * technologies.
 */
package oracle.odi.domain.adapter.topology.finder;

import java.util.Collection;

import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.adapter.topology.IFlexField;
import oracle.odi.domain.adapter.topology.ITechnology;

public interface IOdiFlexFieldFinder<FlexFieldType extends IFlexField, techType extends ITechnology>
{
  public FlexFieldType findByCode(String pCode);

  public Collection<FlexFieldType> findByEntityClass(Class<IFlexFieldUser> pEntityClass);

  public Collection<FlexFieldType> findByEntityClass(Class<IFlexFieldUser> pEntityClass, String pTechCode);

  public Collection<FlexFieldType> findByEntityClass(Class<IFlexFieldUser> pEntityClass,
                                                     Collection<techType> pTechnologies);
}
