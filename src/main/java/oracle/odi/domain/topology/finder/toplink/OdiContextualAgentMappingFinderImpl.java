/*
 * Queries OdiContextualAgentMapping objects by following their context, logicalAgent and
 * physicalAgent relationships inside EclipseLink expressions. Lookups on one criterion go through
 * doFindAll and return collections. The two-argument findByLogicalAgent combines agent name and
 * context code and goes through doFind for one mapping.
 */
package oracle.odi.domain.topology.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.finder.IOdiContextualAgentMappingFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiContextualAgentMappingFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiContextualAgentMapping>
      implements  IOdiContextualAgentMappingFinder
{
   public OdiContextualAgentMappingFinderImpl ()
   {
      super(OdiContextualAgentMapping.class);
   }

   public Collection<OdiContextualAgentMapping> findByContext (final String pContextCode)
   {    
      // get("context").get("code") joins to the related context and compares its code, so callers
      // pass a code string rather than a context object.
      return  doFindAll(new ExpressionBuilder().get("context").get("code").equal(pContextCode));   
   }

   public Collection<OdiContextualAgentMapping> findByLogicalAgent (final String pLogicalAgentName)
   {    
      return  doFindAll(new ExpressionBuilder().get("logicalAgent").get("name").equal(pLogicalAgentName));   
   }

   public OdiContextualAgentMapping findByLogicalAgent (final String pLogicalAgentName, final String pContextCode)
   {    
      // One builder is used here, shared by both sides of
      // the AND.
      final ExpressionBuilder builder = new ExpressionBuilder();
      // Because both criteria come from that builder, they constrain the same mapping, and a
      // result needs both the agent name and the context code to match.
      return  doFind(builder.get("logicalAgent").get("name").equal(pLogicalAgentName).and(builder.get("context").get("code").equal(pContextCode)));   
   }

   public Collection<OdiContextualAgentMapping> findByPhysicalAgent (final Number pPhysicalAgentId)
   {    
      // The physical agent is matched by its numeric physicalAgentId, not by name.
      return  doFindAll(new ExpressionBuilder().get("physicalAgent").get("physicalAgentId").equal(pPhysicalAgentId));   
   }

}
