/*
 * Builds the EclipseLink relational descriptor that maps WorkRuntimeOverridenFlexFieldValue
 * objects to rows of SNP_FF_VALUEE, keyed by flex field code and instance id. It follows the same
 * layout as the SNP_FF_VALUEW factory: three value columns, the flex field join, the flex field
 * code, and a polymorphic flex field user. The set of candidate user classes comes from the
 * sWorkRuntimeFlexFieldUsers array, and I_OBJECTS decides which one a given row refers to.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.WorkRuntimeOverridenFlexFieldValue;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.topology.OdiFlexField;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.VariableOneToOneMapping;

/**
 * ClassDescriptorFactory implementation for the WorkRuntimeOverridenFlexFieldValue Entity
 */
public class WorkRuntimeOverridenFlexFieldValueDescriptorFactory extends
    AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(WorkRuntimeOverridenFlexFieldValue.class);

        descriptor.addTableName("SNP_FF_VALUEE");

        // The two key columns also feed the relationships: FF_CODE joins SNP_FLEX_FIELD and fills
        // flexFieldCode, and I_INSTANCE is the foreign key of flexFieldUser.
        descriptor.addPrimaryKeyFieldName("SNP_FF_VALUEE.FF_CODE");
        descriptor.addPrimaryKeyFieldName("SNP_FF_VALUEE.I_INSTANCE");

        // Objects stay cached through a soft-referenced subcache of 100 recent entries, and the
        // remaining objects are held only weakly.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("WorkRuntimeOverridenFlexFieldValue");

        // A does-exist check consults only the identity cache, not the SNP_FF_VALUEE table.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // persistence-type specific mappings
        addSecondClassMappings(descriptor);

        // mappings
        descriptor.addMapping(createDirectToFieldMapping("numericValue", "SNP_FF_VALUEE.NUM_VALUE"));
        descriptor.addMapping(createDirectToFieldMapping("shortTextValue",
            "SNP_FF_VALUEE.SHORT_TXT_VALUE"));
        descriptor.addMapping(createDirectToFieldMapping("longTextValue",
            "SNP_FF_VALUEE.LONG_TXT_VALUE"));
        descriptor.addMapping(createOneToOneMapping("flexField", OdiFlexField.class, false,
            new String[][] {{"SNP_FF_VALUEE.FF_CODE", "SNP_FLEX_FIELD.FF_CODE"}}, true, true, (String[][]) null,
            null));

        descriptor.addMapping(createDirectToFieldMapping("flexFieldCode",
            "SNP_FF_VALUEE.FF_CODE"));

        // I_OBJECTS is used to identify the type of the flex field user.
        // For Work Entities, all id fields are named I_INSTANCE

        VariableOneToOneMapping flexFieldUserMapping = new VariableOneToOneMapping();

        flexFieldUserMapping.setAttributeName("flexFieldUser");
        flexFieldUserMapping.setReferenceClass(IFlexFieldUser.class);
        // I_OBJECTS acts as the type column: its value per row chooses which registered class the
        // instance id is resolved against.
        flexFieldUserMapping.setTypeFieldName("SNP_FF_VALUEE.I_OBJECTS");
        flexFieldUserMapping.setUsesIndirection(false);
        // The I_INSTANCE column is compared with the I_INSTANCE_QUERY_KEY query key of the chosen
        // target class, so each runtime user class needs that query key defined.
        flexFieldUserMapping.addForeignQueryKeyName("SNP_FF_VALUEE.I_INSTANCE", "I_INSTANCE_QUERY_KEY");

        // The mapping is added to the descriptor before its class indicators are filled in; the
        // loop below still mutates this same mapping object.
        descriptor.addMapping(flexFieldUserMapping);

        for (int i = 0; i < sWorkRuntimeFlexFieldUsers.length; i++)
        {
            Class workRuntimeFlexFieldUserClass = sWorkRuntimeFlexFieldUsers[i];

            // Registers the pair (class, value returned by OdiEntityClassToIObjects) so that a row
            // whose I_OBJECTS equals that value is resolved as this class.
            flexFieldUserMapping.addClassIndicator(workRuntimeFlexFieldUserClass,
                OdiEntityClassToIObjects.getIObjects(workRuntimeFlexFieldUserClass));
        }

        return descriptor;
    }
}
