package oracle.odi.domain.topology.finder;

import java.util.Collection;

import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiTechnology;

/**
 * Interface of the finder used to search for {@link OdiFlexField} entities.
 *
 */
public interface IOdiFlexFieldFinder extends IFinder,oracle.odi.domain.adapter.topology.finder.IOdiFlexFieldFinder<OdiFlexField, OdiTechnology>
{
   /**
    *  Finds a flex field by its code.
    * @param pCode Code of the flex field to search for.
    * @return A flex field or null if not found.
    */
   @Override
   OdiFlexField findByCode(String pCode);

   /**
    * Finds all the flex fields defined for an entity class.
    * @param pEntityClass Entity class for which the flex field are requested. This must be an interface class inheriting {@link IFlexFieldUser}.
    * @return A collection of flex fields for the entity class.
    */
   @Override
   Collection<OdiFlexField> findByEntityClass(Class<IFlexFieldUser> pEntityClass);

   /**
    * Finds all the flex fields defined for an entity class and technology code.
    * @param pEntityClass Entity class for which the flex field are requested. This must be an interface class inheriting {@link IFlexFieldUser}.
    * @param pTechnologyCode Code of the technology to be looked for.
    * @return A collection of flex fields for the entity class and technology code.
    */
   @Override
   Collection<OdiFlexField> findByEntityClass(Class<IFlexFieldUser> pEntityClass, String pTechnologyCode);

   /**
    * Finds all the flex fields defined for an entity class and technologies.
    * @param pEntityClass Entity class for which the flex field are requested. This must be an interface class inheriting {@link IFlexFieldUser}.
    * @param pTechnologies Collection of {@link OdiTechnology} to be looked for.
    * @return A collection of flex fields for the entity class and technologies.
    */
   @Override
   Collection<OdiFlexField> findByEntityClass(Class<IFlexFieldUser> pEntityClass, Collection<OdiTechnology> pTechnologies);

}
