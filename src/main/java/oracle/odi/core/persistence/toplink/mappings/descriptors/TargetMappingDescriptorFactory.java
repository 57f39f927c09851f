/*
 * Builds the EclipseLink descriptor for TargetMapping, stored in SNP_POP_MAPPING, which ties one
 * target column to one data set. Its key is made of two columns, and each of them is also the
 * foreign key of a one-to-one link. Further links reach the source set, source data store and SQL
 * text. The targetColumn link is changed to cascade persist after all mappings are added.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class TargetMappingDescriptorFactory
    extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();

        desc.setJavaClass(TargetMapping.class);
        desc.addTableName("SNP_POP_MAPPING");
        // The identity is the pair (I_DATA_SET, I_POP_COL), so a target column has at most one
        // mapping per data set.
        desc.addPrimaryKeyFieldName("SNP_POP_MAPPING.I_DATA_SET");
        desc.addPrimaryKeyFieldName("SNP_POP_MAPPING.I_POP_COL");
        desc.useSoftCacheWeakIdentityMap();
        desc.setIdentityMapSize(100);
        desc.setAlias("TargetMapping");
        desc.getQueryManager()
            .checkCacheForDoesExist();
        
        desc.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        this.addSecondClassMappings(desc);

        // I_DATA_SET serves both as part of the key and as the join to SNP_DATA_SET, so
        // parentDataSet and the identity cannot disagree.
        OneToOneMapping dataSetMap =
            this.createOneToOneMapping("parentDataSet", DataSet.class, false, new String[][] { {
                "SNP_POP_MAPPING.I_DATA_SET", "SNP_DATA_SET.I_DATA_SET"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(dataSetMap);

        OneToOneMapping sourceSetMap =
            this.createOneToOneMapping("sourceSet", SourceSet.class, false, new String[][] { {
                "SNP_POP_MAPPING.I_SRC_SET", "SNP_SRC_SET.I_SRC_SET"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(sourceSetMap);

        OneToOneMapping sourceTableMap =
            this.createOneToOneMapping("sourceTable", SourceDataStore.class, false, new String[][] { {
                "SNP_POP_MAPPING.I_SOURCE_TAB", "SNP_SOURCE_TAB.I_SOURCE_TAB"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(sourceTableMap);

        OneToOneMapping sqlMap =
            this.createOneToOneMapping("sql", WorkText.class, true, new String[][] { {
                "SNP_POP_MAPPING.I_TXT_MAP", "SNP_TXT_HEADER.I_TXT"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(sqlMap);

        // I_POP_COL is also a key column. This link is the reverse of the targetMappings list on
        // TargetColumn.
        OneToOneMapping targetColumnMap =
            this.createOneToOneMapping("targetColumn", TargetColumn.class, false, new String[][] { {
                "SNP_POP_MAPPING.I_POP_COL", "SNP_POP_COL.I_POP_COL"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(targetColumnMap);
        
        DirectToFieldMapping mapping = createExecutionLocationEnumMapping();
        // The lookup by attribute name finds only mappings already added, so the cascade change
        // comes last. Persisting a TargetMapping then also persists its TargetColumn.
        desc.addMapping(mapping);
        
        ((OneToOneMapping)desc.getMappingForAttributeName("targetColumn")).setCascadePersist(true);
        return desc;
    }
}
