/*
 * Builds the EclipseLink descriptor for OdiFilter as a subclass of AbstractOdiCondition stored in
 * SNP_COND and keyed by I_COND, with no mappings of its own beyond those it inherits.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.model.AbstractOdiCondition;
import oracle.odi.domain.model.OdiFilter;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiFilterDescriptorFactory  extends AbstractClassDescriptorFactory {


  /**
     * Creates the descriptor for filters.
     */
  public ClassDescriptor createClassDescriptor() throws Exception
  {

    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiFilter.class);
    descriptor.addTableName("SNP_COND");
    descriptor.addPrimaryKeyFieldName("SNP_COND.I_COND");
    descriptor.getInheritancePolicy().setParentClass(AbstractOdiCondition.class);

    descriptor.setAlias("OdiFilter");

    descriptor.getQueryManager().checkCacheForDoesExist();

    // Filters are the conditions of type F.
    descriptor.getQueryManager().setAdditionalJoinExpression(new ExpressionBuilder().getField("COND_TYPE").equal("F"));   
    // The join expression is added to every query on this descriptor, so reads of OdiFilter skip
    // SNP_COND rows of other condition types.
    return descriptor;
  }


}
