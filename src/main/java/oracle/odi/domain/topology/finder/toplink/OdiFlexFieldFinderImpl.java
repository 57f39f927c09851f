/*
 * Finds OdiFlexField definitions by code or by the entity class that uses them, optionally
 * narrowed by technology. Each class-based lookup first passes the class through
 * replaceClassIfNeed, so in redirect mode OdiInterface requests search on Mapping instead. The
 * deprecated technology-code overload runs two queries and concatenates them. The collection
 * overload builds one OR expression.
 */
package oracle.odi.domain.topology.finder.toplink;

import java.util.Collection;
import java.util.List;

import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiFlexFieldFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiFlexField>
      implements  IOdiFlexFieldFinder
{
    public OdiFlexFieldFinderImpl ()
    {
        super(OdiFlexField.class);
    }

    @Deprecated
    public Collection<OdiFlexField> findByEntityClass(final Class<IFlexFieldUser> pFlexFieldUserClass)
    {
        final Expression expression = new ExpressionBuilder();
        // Swaps OdiInterface for Mapping when redirect mode is on, so lookups and stored
        // flexFieldUserClass values agree.
        final Class<?> entityClass = replaceClassIfNeed(pFlexFieldUserClass);

        return doFindAll(expression.get("flexFieldUserClass").equal(entityClass));
    }

    @Deprecated
	public Collection<OdiFlexField> findByEntityClass(final Class<IFlexFieldUser> pFlexFieldUserClass, final String pTechnologyCode)
	{
		 final Expression expression = new ExpressionBuilder();
         final Class<?> entityClass = replaceClassIfNeed(pFlexFieldUserClass);

         // Flex fields tied to the named technology and flex fields with no technology are fetched
         // in two separate queries.
         final Expression technoCriteria1 = expression.get("technology").get("internalName").equal(pTechnologyCode);
         final Expression technoCriteria2 = expression.get("technology").equal((Object)null);
         
         final List<OdiFlexField> flexFields = doFindAll(expression.get("flexFieldUserClass").equal(entityClass).and(technoCriteria1));

         // The technology-less results are appended after the technology-specific ones in the list
         // from the first query.
         flexFields.addAll(doFindAll(expression.get("flexFieldUserClass").equal(entityClass).and(technoCriteria2)));
         return flexFields;
	}


    public Collection<OdiFlexField> findByEntityClass(final Class<IFlexFieldUser> pFlexFieldUserClass, final Collection<OdiTechnology> pTechnologies)   {
        final Expression expression = new ExpressionBuilder();
        final Class<?> entityClass = replaceClassIfNeed(pFlexFieldUserClass);
         
        // The OR chain starts with "technology is null", so flex fields without a technology
        // always qualify. An empty collection yields only those.
        Expression technoCriteria=  expression.get("technology").equal((Object)null);

        // For technologies [T1, null, T2] the criteria become technology null OR T1 OR T2, because
        // null entries are skipped.
        for(final OdiTechnology techno : pTechnologies)
        {
            if(techno == null) continue;
            technoCriteria=technoCriteria.or(expression.get("technology").equal(techno));
        }
        return doFindAll(expression.get("flexFieldUserClass").equal(entityClass).and(technoCriteria));
    }

    public OdiFlexField findByCode(final String pCode)	{
		 final Expression expression = new ExpressionBuilder();
		 return doFind(expression.get("code").equal(pCode));
	}


    private Class<?> replaceClassIfNeed(final Class<?> entityClass)
    {
        // Only OdiInterface is ever replaced, and only while OdiInterface.isRedirectMode() is
        // true; every other class comes back unchanged.
        if (entityClass.equals(OdiInterface.class) && OdiInterface.isRedirectMode())
        {
            //in redirect mode, interface flex fields are looked up on Mapping
            return Mapping.class;
        }
        return entityClass;
    }
   
}
