/*
 * Builds the EclipseLink descriptor that maps SourceSet objects to rows of SNP_SRC_SET, keyed by
 * I_SRC_SET. After the class, cache and event setup, it maps the name and key columns and
 * references to the owning data set and an OdiLKM. It also maps four child lists whose rows point
 * back through an I_SRC_SET foreign key. The sourceDataStores list reads the same
 * SNP_SOURCE_TAB.I_SRC_SET column that the SourceDataStore descriptor maps as its sourceSet
 * reference.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for SourceSet.
 */
public class SourceSetDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(oracle.odi.domain.project.interfaces.SourceSet.class);
        descriptor.addTableName("SNP_SRC_SET");
        descriptor.addPrimaryKeyFieldName("SNP_SRC_SET.I_SRC_SET");
        // Same cache policy as the other descriptors here: a weak identity map that keeps up to
        // 100 recent objects softly reachable.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("SourceSet");
        // Whether an object is inserted or updated is decided from the cache alone, so an uncached
        // source set counts as new.
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new oracle
                .odi.core.persistence.toplink.handlers.MissingRefDeletionHandler());
        addSecondClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_SRC_SET.SRC_SET_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("sourceSetId", "SNP_SRC_SET.I_SRC_SET"));
        descriptor.addMapping(createOneToOneMapping("dataSet", oracle.odi.domain.project.interfaces.DataSet.class, false,
                new String[][] { { "SNP_SRC_SET.I_DATA_SET", "SNP_DATA_SET.I_DATA_SET" }, }, false, false, (String[][]) null, null));
        // The LKM reference joins SNP_SRC_SET.I_TRT_KLM to SNP_TRT.I_TRT.
        descriptor.addMapping(createOneToOneMapping("lkm", oracle.odi.domain.project.OdiLKM.class, false,
                new String[][] { { "SNP_SRC_SET.I_TRT_KLM", "SNP_TRT.I_TRT" }, }, false, false, (String[][]) null, null));
        // Filters and joins are both read through SNP_POP_CLAUSE.I_SRC_SET. Apart from the
        // attribute name, the target class is the only argument that differs between the two
        // mappings.
        descriptor.addMapping(createOneToManyMapping("filters", oracle.odi.domain.project.interfaces.Filter.class, false, true, oracle
                .odi.core.persistence.toplink.support.OdiIndirectList.class, new String[][] { { "SNP_POP_CLAUSE.I_SRC_SET", "SNP_SRC_SET.I_SRC_SET" }, },
                null, false));
        descriptor.addMapping(createOneToManyMapping("joins", oracle.odi.domain.project.interfaces.Join.class, false, true, oracle
                .odi.core.persistence.toplink.support.OdiIndirectList.class, new String[][] { { "SNP_POP_CLAUSE.I_SRC_SET", "SNP_SRC_SET.I_SRC_SET" }, },
                null, false));
        descriptor.addMapping(createOneToManyMapping("mappings", oracle.odi.domain.project.interfaces.TargetMapping.class, false, true, oracle
                .odi.core.persistence.toplink.support.OdiIndirectList.class, new String[][] { { "SNP_POP_MAPPING.I_SRC_SET", "SNP_SRC_SET.I_SRC_SET" }, },
                null, false));
        // Each child list matches the child table's I_SRC_SET to this row's key. For example, a
        // source set with I_SRC_SET 7 gets every SNP_SOURCE_TAB row whose I_SRC_SET is 7 in
        // sourceDataStores, loaded into an OdiIndirectList.
        descriptor.addMapping(createOneToManyMapping("sourceDataStores", oracle.odi.domain.project.interfaces.SourceDataStore.class, false, true, oracle
                .odi.core.persistence.toplink.support.OdiIndirectList.class, new String[][] { { "SNP_SOURCE_TAB.I_SRC_SET", "SNP_SRC_SET.I_SRC_SET" }, },
                null, false));
        // Overridden options are mapped last through a shared helper, under the attribute name
        // exactly as spelled here.
        addOverridenOptionsMapping(descriptor, "overridenOptionList");
        return descriptor;
    }

}
