/*
 * Builds the EclipseLink descriptor that maps OdiProject to SNP_PROJECT rows keyed by I_PROJECT.
 * createClassDescriptor first sets up caching, the query alias, a descriptor property and a write
 * listener. It then adds the shared first-class mappings, three direct fields and twelve
 * one-to-many collections, and each collection joins its child table's I_PROJECT column back to
 * SNP_PROJECT.I_PROJECT. The inherited helpers build every mapping object, and this class supplies
 * only attribute names, target classes, join pairs and flag arguments.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.core.persistence.toplink.support.StaticCriteria;
import oracle.odi.domain.marker.OdiMarkerGroup;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.OdiXKM;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiProjectDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  public OdiProjectDescriptorFactory() {}
  
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    

    descriptor.setJavaClass(OdiProject.class);
    

    descriptor.addTableName("SNP_PROJECT");
    

    descriptor.addPrimaryKeyFieldName("SNP_PROJECT.I_PROJECT");
    

    // A weak identity map with a soft subcache lets unused projects be collected while keeping
    // recently used ones strongly held. The size of 100 bounds that soft subcache, not the number
    // of projects that can be identified.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    

    descriptor.setAlias("OdiProject");
    

    // The hasIndChange flag is only stored on the descriptor here, so any code that reads it must
    // look it up under this exact key.
    descriptor.setProperty("hasIndChange", Boolean.valueOf(true));
    

    // Does-exist checks consult only the cache. A project missing from the cache at write time is
    // therefore taken as new and is inserted rather than updated.
    descriptor.getQueryManager().checkCacheForDoesExist();
    

    // The InsertUpdateDeleteHandler receives this descriptor's write events for every OdiProject.
    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    

    addFirstClassMappings(descriptor);
    

    descriptor.addMapping(createDirectToFieldMapping("code", "SNP_PROJECT.PROJECT_CODE"));
    descriptor.addMapping(createDirectToFieldMapping("name", "SNP_PROJECT.PROJECT_NAME"));
    // projectId reads the same I_PROJECT column that serves as the primary key.
    descriptor.addMapping(createDirectToFieldMapping("projectId", "SNP_PROJECT.I_PROJECT"));
    // In each join pair, the child table's foreign-key column comes first and the project key
    // comes second. markerGroups and folders pass false as the third argument, while the other
    // collections pass true.
    descriptor.addMapping(createOneToManyMapping("markerGroups", OdiMarkerGroup.class, false, true, OdiIndirectList.class, new String[][] { { "SNP_GRP_STATE.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    // ckms, ikms, jkms, lkms, xkms, rkms and skms all join on the same SNP_TRT.I_PROJECT column,
    // so this join alone does not separate them. Which rows each list receives depends on the
    // target class descriptors.
    descriptor.addMapping(createOneToManyMapping("ckms", OdiCKM.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_TRT.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    descriptor.addMapping(createOneToManyMapping("folders", OdiFolder.class, false, true, OdiIndirectList.class, new String[][] { { "SNP_FOLDER.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    descriptor.addMapping(createOneToManyMapping("ikms", OdiIKM.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_TRT.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    descriptor.addMapping(createOneToManyMapping("jkms", OdiJKM.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_TRT.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    descriptor.addMapping(createOneToManyMapping("lkms", OdiLKM.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_TRT.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    descriptor.addMapping(createOneToManyMapping("xkms", OdiXKM.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_TRT.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    descriptor.addMapping(createOneToManyMapping("rkms", OdiRKM.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_TRT.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    descriptor.addMapping(createOneToManyMapping("sequences", OdiSequence.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_SEQUENCE.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    descriptor.addMapping(createOneToManyMapping("skms", OdiSKM.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_TRT.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    descriptor.addMapping(createOneToManyMapping("userFunctions", OdiUserFunction.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_UFUNC.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    descriptor.addMapping(createOneToManyMapping("variables", OdiVariable.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_VAR.I_PROJECT", "SNP_PROJECT.I_PROJECT" } }, null, false));
    

    addWorkOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");
    

    // The criteria is attached by the attribute name folders, so it must match the mapping added
    // above, and it passes the column PAR_I_FOLDER with a null value.
    addStaticSelectionCriteria(descriptor, "folders", new StaticCriteria("PAR_I_FOLDER", null));
    
    return descriptor;
  }
}
