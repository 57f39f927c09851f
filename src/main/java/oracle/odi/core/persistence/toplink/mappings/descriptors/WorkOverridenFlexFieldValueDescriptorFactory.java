/*
 * Builds the EclipseLink relational descriptor that maps WorkOverridenFlexFieldValue objects to
 * rows of SNP_FF_VALUEW, keyed by flex field code plus the owning instance id. Direct mappings
 * carry the numeric, short text and long text values and the code, a one-to-one mapping joins the
 * flex field definition in SNP_FLEX_FIELD, and a variable one-to-one mapping resolves the flex
 * field user. The user's class is picked per row from the I_OBJECTS column, using one indicator
 * value registered for each class in sWorkFlexFieldUsers.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.Iterator;

import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.WorkOverridenFlexFieldValue;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.topology.OdiFlexField;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.VariableOneToOneMapping;

/**
 * ClassDescriptorFactory implementation for the WorkOverridenFlexFieldValue Entity
 */
public class WorkOverridenFlexFieldValueDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(WorkOverridenFlexFieldValue.class);

        descriptor.addTableName("SNP_FF_VALUEW");

        // FF_CODE serves three roles: it is part of the key, the join column for flexField, and
        // the source of flexFieldCode, so renaming it means editing all three places.
        descriptor.addPrimaryKeyFieldName("SNP_FF_VALUEW.FF_CODE");
        descriptor.addPrimaryKeyFieldName("SNP_FF_VALUEW.I_INSTANCE");

        // The identity map keeps a fixed-size subcache of recently used objects through soft
        // references and holds the rest only weakly, so unused objects can be collected.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("WorkOverridenFlexFieldValue");

        // Existence checks are answered from the identity cache rather than by querying
        // SNP_FF_VALUEW.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // persistence-type specific mappings
        addSecondClassMappings(descriptor);

        // mappings
        descriptor.addMapping(createDirectToFieldMapping("numericValue", "SNP_FF_VALUEW.NUM_VALUE"));
        descriptor.addMapping(createDirectToFieldMapping("shortTextValue", "SNP_FF_VALUEW.SHORT_TXT_VALUE"));
        descriptor.addMapping(createDirectToFieldMapping("longTextValue", "SNP_FF_VALUEW.LONG_TXT_VALUE"));
        descriptor.addMapping(createOneToOneMapping("flexField", OdiFlexField.class, false,
                new String[][] {{"SNP_FF_VALUEW.FF_CODE", "SNP_FLEX_FIELD.FF_CODE"}}, true, true, (String[][]) null, null));

        descriptor.addMapping(createDirectToFieldMapping("flexFieldCode",
            "SNP_FF_VALUEW.FF_CODE"));

        // I_OBJECTS is used to identify the type of the flex field user.
        // For Work Entities, all id fields are named I_INSTANCE

        VariableOneToOneMapping flexFieldUserMapping = new VariableOneToOneMapping();

        flexFieldUserMapping.setAttributeName("flexFieldUser");
        flexFieldUserMapping.setReferenceClass(IFlexFieldUser.class);
        // Each row's I_OBJECTS value selects the target class, and I_INSTANCE is matched against
        // the I_INSTANCE_QUERY_KEY query key on that class's descriptor, so every registered user
        // class must define that query key.
        flexFieldUserMapping.setTypeFieldName("SNP_FF_VALUEW.I_OBJECTS");
        // With indirection off, the flex field user is read together with the value row rather
        // than on first access.
        flexFieldUserMapping.setUsesIndirection(false);
        flexFieldUserMapping.addForeignQueryKeyName("SNP_FF_VALUEW.I_INSTANCE", "I_INSTANCE_QUERY_KEY");

        Iterator<Class<?>> iter = sWorkFlexFieldUsers.iterator();

        while (iter.hasNext())
        {
            Class workFlexFieldUserClass = iter.next();

            // Each class is paired with the type value that OdiEntityClassToIObjects returns for
            // it; only classes registered here can be matched to a row's I_OBJECTS value.
            flexFieldUserMapping.addClassIndicator(workFlexFieldUserClass,
                OdiEntityClassToIObjects.getIObjects(workFlexFieldUserClass));
        }

        descriptor.addMapping(flexFieldUserMapping);

        return descriptor;
    }
}
