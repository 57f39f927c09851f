/*
 * Builds the EclipseLink descriptor for TypeConversion, stored in SNP_CONV_DT, which records how a
 * source data type converts for a target technology. The three key columns each also join to the
 * source type, the target technology or the target type. Plain columns hold a condition and two
 * expressions.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class TypeConversionDescriptorFactory
    extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();

        // The class is loaded by name. If it cannot be found, Class.forName throws
        // ClassNotFoundException, which leaves createClassDescriptor through its throws clause.
        desc.setJavaClass(Class
            .forName("oracle.odi.domain.topology.TypeConversion"));
        desc.addTableName("SNP_CONV_DT");
        // One conversion exists per (target technology, source type, target type). For example,
        // two rows may share a source type only if the target technology or target type differs.
        desc.addPrimaryKeyFieldName("SNP_CONV_DT.I_TARG_TECHNO");
        desc.addPrimaryKeyFieldName("SNP_CONV_DT.SRC_DT");
        desc.addPrimaryKeyFieldName("SNP_CONV_DT.TARG_DT");
        desc.useSoftCacheWeakIdentityMap();
        desc.setIdentityMapSize(100);
        desc.setAlias("TypeConversion");
        desc.getQueryManager()
            .checkCacheForDoesExist();

        this.addSecondClassMappings(desc);

        // Unlike most one-to-one links in these factories, these three pass true in the fifth
        // position. Each also reuses a key column as its join column.
        OneToOneMapping typeConversionMap =
            this.createOneToOneMapping("mSourceType", OdiDataType.class, false,
                new String[][] { {
                    "SNP_CONV_DT.SRC_DT", "SNP_DT.I_DT"
                } }, true, false, (String[][]) null, null);

        desc.addMapping(typeConversionMap);

        OneToOneMapping technologyMap =
            this.createOneToOneMapping("mTargetTechnology", OdiTechnology.class,
                false, new String[][] { {
                    "SNP_CONV_DT.I_TARG_TECHNO", "SNP_TECHNO.I_TECHNO"
                } }, true, false, (String[][]) null, null);

        desc.addMapping(technologyMap);

        // The source and target types both join to SNP_DT.I_DT, through SRC_DT and TARG_DT
        // respectively.
        OneToOneMapping targetTypeMap =
            this.createOneToOneMapping("mTargetType", OdiDataType.class, false,
                new String[][] { {
                    "SNP_CONV_DT.TARG_DT", "SNP_DT.I_DT"
                } }, true, false, (String[][]) null, null);

        desc.addMapping(targetTypeMap);

        DirectToFieldMapping targetTypeConditionMap =
            this.createDirectToFieldMapping("mTargetTypeCondition",
                "SNP_CONV_DT.TARG_DT_COND");

        desc.addMapping(targetTypeConditionMap);

        DirectToFieldMapping expression1Map =
            this.createDirectToFieldMapping("expression1", "SNP_CONV_DT.EXPR1");

        desc.addMapping(expression1Map);

        DirectToFieldMapping expression2Map =
            this.createDirectToFieldMapping("expression2", "SNP_CONV_DT.EXPR2");

        desc.addMapping(expression2Map);

        return desc;
    }
}
