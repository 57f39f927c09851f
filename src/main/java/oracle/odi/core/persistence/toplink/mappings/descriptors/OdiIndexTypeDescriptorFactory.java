/*
 * Builds the EclipseLink descriptor that maps OdiIndexType objects to rows of SNP_INDEX_TYPE,
 * keyed by I_INDEX_TYPE. createClassDescriptor sets the table, key, cache and event listener, and
 * adds the inherited common mappings. It then adds the type's own columns and two references,
 * joined by id to SNP_TECHNO and SNP_MTXT.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiIndexTypeDescriptorFactory extends AbstractClassDescriptorFactory {
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(oracle.odi.domain.topology.OdiIndexType.class);
        descriptor.addTableName("SNP_INDEX_TYPE");
        descriptor.addPrimaryKeyFieldName("SNP_INDEX_TYPE.I_INDEX_TYPE");
        // Keeps up to 100 recently used index types softly referenced, the size being set on the
        // next line; any other cached instances are only weakly held and may be collected.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiIndexType");
        descriptor.setProperty("hasIndChange", Boolean.valueOf(true));
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

        addFirstClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("code", "SNP_INDEX_TYPE.INDEX_TYPE_CODE"));
        // indexTypeId reads the same I_INDEX_TYPE column that serves as the primary key.
        descriptor.addMapping(createDirectToFieldMapping("indexTypeId", "SNP_INDEX_TYPE.I_INDEX_TYPE"));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_INDEX_TYPE.INDEX_TYPE_NAME"));
        descriptor.addMapping(createOneToOneMapping("technology", oracle.odi.domain.topology.OdiTechnology.class, false, new String[][] { { "SNP_INDEX_TYPE.I_TECHNO", "SNP_TECHNO.I_TECHNO"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("typeClauseTxt", oracle.odi.domain.texts.MasterText.class, false, new String[][] { { "SNP_INDEX_TYPE.I_ITYPE_CLAUSE_TXT", "SNP_MTXT.I_TXT"} }, false, false, (String[][])null, null));

        return descriptor;
    }
}
