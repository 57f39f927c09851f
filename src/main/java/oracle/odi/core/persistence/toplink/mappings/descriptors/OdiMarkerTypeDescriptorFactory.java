/*
 * Builds the EclipseLink descriptor for OdiMarkerType over SNP_STATE2, the inverse side of the
 * marker group's markers collection. It maps the code, the name and the key, plus a one-to-one
 * link back to the group through SNP_STATE2.I_GRP_STATE; that link is also declared as the
 * descriptor's parent attribute.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.marker.OdiMarkerGroup;
import oracle.odi.domain.marker.OdiMarkerType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;

/**
 * ClassDescriptorFactory for OdiMarkerType
 */
public class OdiMarkerTypeDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();
        desc.setJavaClass(OdiMarkerType.class);

        // Table and key definition
        desc.addTableName("SNP_STATE2");
        desc.addPrimaryKeyFieldName("SNP_STATE2.I_STATE");

        desc.useSoftCacheWeakIdentityMap();
        desc.setIdentityMapSize(100);
        // The alias is OdiMarker, not the class name, so a lookup or query by alias must use that
        // string.
        desc.setAlias("OdiMarker");

        desc.setProperty("hasIndChange", Boolean.TRUE);
        desc.setProperty("parentName", "markerGroup");

        desc.getQueryManager().checkCacheForDoesExist();

        // Event handlers
        desc.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

        addFirstClassMappings(desc);

        desc.addMapping(createDirectToFieldMapping("code", "SNP_STATE2.STATE_CODE"));
        // markerId reads the primary key column I_STATE.
        desc.addMapping(createDirectToFieldMapping("markerId", "SNP_STATE2.I_STATE"));
        desc.addMapping(createDirectToFieldMapping("name", "SNP_STATE2.STATE_NAME"));

        DatabaseMapping toMap;
        // Uses the same column as the group's markers collection, so the group stored here decides
        // which group's collection includes this row when that collection is read.
        toMap = createOneToOneMapping(
            "markerGroup",
            OdiMarkerGroup.class,
            false,
            new String[][]
            {
                {"SNP_STATE2.I_GRP_STATE",  "SNP_GRP_STATE.I_GRP_STATE"}
            },
            false,
            false,
            (String[][]) null,
            null);
        desc.addMapping(toMap);

        return desc;
    }
}
