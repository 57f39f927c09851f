/*
 * Maps OdiCondition onto table SNP_COND as a subclass of AbstractOdiCondition. Every query on this
 * descriptor gets an extra filter that leaves out rows whose COND_TYPE is "F".
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.model.AbstractOdiCondition;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiConditionDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(OdiCondition.class);
        
        // Table Setup
        descriptor.addTableName("SNP_COND");
        descriptor.addPrimaryKeyFieldName("SNP_COND.I_COND");
        
        // Puts this descriptor under the AbstractOdiCondition inheritance tree.
        descriptor.getInheritancePolicy().setParentClass(AbstractOdiCondition.class);

        // Other common configuration
        descriptor.setAlias("OdiCondition");
        descriptor.getQueryManager().checkCacheForDoesExist();
        ExpressionBuilder exprBuilder= new ExpressionBuilder();
        // The join expression is added to every query on this descriptor, so a COND_TYPE "F" row
        // is never loaded as an OdiCondition.
        descriptor.getQueryManager().setAdditionalJoinExpression(exprBuilder.getField("COND_TYPE").notEqual("F"));
                
        // The condition message is an owned WorkText, joined through I_TXT_COND_MESS.
        addOneToOneOwnedMapping(descriptor,"message",WorkText.class, new String[][] { { "SNP_COND.I_TXT_COND_MESS", "SNP_TXT_HEADER.I_TXT" } });
        descriptor.addMapping(createBooleanMapping("inDatabase", "IND_DB"));
        addWorkOverridenFlexFieldValuesMapping(descriptor,"overridenFlexFieldValues");
        return descriptor;
    }
}
