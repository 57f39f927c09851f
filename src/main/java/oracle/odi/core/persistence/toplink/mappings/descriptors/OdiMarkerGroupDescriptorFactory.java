/*
 * Builds the EclipseLink descriptor for OdiMarkerGroup over SNP_GRP_STATE, a group of marker types
 * that belongs to a project. It maps the code, the name and the key column, a one-to-one link to
 * the owning project and a one-to-many collection of markers. The markers collection uses the same
 * SNP_STATE2.I_GRP_STATE foreign key that the marker type descriptor maps back to its group, so
 * the two factories describe one relationship from both ends.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.marker.OdiMarkerGroup;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.project.OdiProject;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;

/**
 * ClassDescriptorFactory for OdiMarkerGroup
 */
public class OdiMarkerGroupDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();
        desc.setJavaClass(OdiMarkerGroup.class);

        // Table and key definition
        desc.addTableName("SNP_GRP_STATE");
        desc.addPrimaryKeyFieldName("SNP_GRP_STATE.I_GRP_STATE");

        desc.useSoftCacheWeakIdentityMap();
        desc.setIdentityMapSize(100);
        desc.setAlias("OdiMarkerGroup");

        desc.setProperty("hasIndChange", Boolean.TRUE);
        // Names project, the one-to-one attribute mapped below, as this object's parent.
        desc.setProperty("parentName", "project");

        desc.getQueryManager().checkCacheForDoesExist();

        // Event handlers
        desc.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

        addFirstClassMappings(desc);

        desc.addMapping(createDirectToFieldMapping("code", "SNP_GRP_STATE.GRP_STATE_CODE"));
        // markerGroupId reads the primary key column I_GRP_STATE, so it carries the group's
        // identity value.
        desc.addMapping(createDirectToFieldMapping("markerGroupId", "SNP_GRP_STATE.I_GRP_STATE"));
        desc.addMapping(createDirectToFieldMapping("name", "SNP_GRP_STATE.GRP_STATE_NAME"));

        DatabaseMapping toMap;
        toMap = createOneToOneMapping(
            "project", 
            OdiProject.class, 
            false, 
            new String[][] {
                {"SNP_GRP_STATE.I_PROJECT",      "SNP_PROJECT.I_PROJECT"}
            },
            false,
            false,
            (String[][]) null,
            null
        );
        desc.addMapping(toMap);

        // Markers are loaded lazily into an OdiIndirectList. The third argument is false here,
        // where the mapping container collections pass true.
        toMap = createOneToManyMapping(
            "markers",
            OdiMarkerType.class,
            false,
            true,
            OdiIndirectList.class,
            new String[][]
            {
                {"SNP_STATE2.I_GRP_STATE",  "SNP_GRP_STATE.I_GRP_STATE"}
            },
            null,
            false);
        desc.addMapping(toMap);

        return desc;
    }
}
