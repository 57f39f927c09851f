/*
 * Queries OdiContextualSchemaMapping objects through their context, logicalSchema and
 * physicalSchema relationships. The two-argument findByLogicalSchema returns one mapping for a
 * logical schema within a context, and OdiDataServerFinderImpl calls it that way. The other
 * lookups return every mapping that matches one criterion.
 */
package oracle.odi.domain.topology.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiContextualSchemaMappingFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiContextualSchemaMapping>
      implements  IOdiContextualSchemaMappingFinder
{
   public OdiContextualSchemaMappingFinderImpl ()
   {
      super(OdiContextualSchemaMapping.class);
   }

	public OdiContextualSchemaMapping findByLogicalSchema( final String pLSchemaName, final String pCtxCode)
	{
      // The builder is held as an Expression but is still one builder, reused for both sides of
      // the AND so both conditions refer to the same mapping.
      final Expression theEb = new ExpressionBuilder();
      // Logical schema name and context code must both match, which narrows the search to a single
      // mapping through doFind.
      return doFind( theEb.get("logicalSchema").get("name").equal(pLSchemaName)
              .and(theEb.get("context").get("code").equal(pCtxCode))
      );
	}

   public Collection<OdiContextualSchemaMapping> findByContext (final String pContextCode)
   {    
      return  doFindAll(new ExpressionBuilder().get("context").get("code").equal(pContextCode));   
   }

   public Collection<OdiContextualSchemaMapping> findByLogicalSchema (final String pLogicalSchemaName)
   {    
      // Unlike the two-argument overload, this one ignores the context and collects the mappings
      // of every context for that logical schema.
      return  doFindAll(new ExpressionBuilder().get("logicalSchema").get("name").equal(pLogicalSchemaName));   
   }

   public Collection<OdiContextualSchemaMapping> findByPhysicalSchema (final Number pPhysicalSchemaId)
   {    
      // The physical schema is matched by its numeric physicalSchemaId, not by name.
      return  doFindAll(new ExpressionBuilder().get("physicalSchema").get("physicalSchemaId").equal(pPhysicalSchemaId));   
   }

}
