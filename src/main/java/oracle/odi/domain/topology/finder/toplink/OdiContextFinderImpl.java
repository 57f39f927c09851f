/*
 * Looks up OdiContext entities through the inherited TopLink finder, which the constructor binds
 * to OdiContext. Each lookup builds an EclipseLink expression on one attribute and hands it to
 * doFind for a single result.
 */
package oracle.odi.domain.topology.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.finder.IOdiContextFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiContextFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiContext>
      implements  IOdiContextFinder
{
   public OdiContextFinderImpl ()
   {
      super(OdiContext.class);
   }

   public OdiContext findByCode (final String pCode)
   {    
      return  doFind(new ExpressionBuilder().get("code").equal(pCode));   
   }

   public OdiContext findDefaultContext ()
   {    
      // Matches on the boolean defaultContext attribute instead of a code, so no argument is
      // needed.
      return  doFind(new ExpressionBuilder().get("defaultContext").equal(true));   
   }

}
