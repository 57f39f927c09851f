/*
 * Builds the EclipseLink descriptor for OdiDiagramInfo on SNP_DIAGRAM, keyed by I_DIAGRAM and
 * cached in a soft-cache weak identity map. It attaches two event listeners, the common
 * first-class mappings, and mappings for the id, the name, a privately owned description text in
 * SNP_TXT_HEADER and the owning sub-model.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiDiagramInfoDeletionHandler;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiDiagramInfoDescriptorFactory  extends AbstractClassDescriptorFactory
{


  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiDiagramInfo.class);

    descriptor.addTableName("SNP_DIAGRAM");
    descriptor.addPrimaryKeyFieldName("SNP_DIAGRAM.I_DIAGRAM");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiDiagramInfo");

    descriptor.setProperty("hasIndChange", true);
    // Names the attribute mapped below to the owning sub-model as this object's parent.
    descriptor.setProperty("parentName", "relatedSubModel");

    descriptor.getQueryManager().checkCacheForDoesExist();
    // Listeners are notified in the order they are added, so the diagram-specific deletion handler
    // sees each event before the generic InsertUpdateDeleteHandler.
    descriptor.getDescriptorEventManager().addListener(new OdiDiagramInfoDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

    addFirstClassMappings(descriptor);

    descriptor.addMapping(createDirectToFieldMapping("diagramId",  "SNP_DIAGRAM.I_DIAGRAM"));
    descriptor.addMapping(createDirectToFieldMapping("name",  "SNP_DIAGRAM.DIAG_NAME"));
    descriptor.addMapping(createOneToOneMapping("description",  WorkText.class, true, new String[][] {{"SNP_DIAGRAM.I_TXT_DIAG_DESC", "SNP_TXT_HEADER.I_TXT"}}, false, false, null, null) );                                        
    // The sub-model is found only when both I_MOD and I_SMOD match, because SNP_SUB_MODEL is
    // joined on that column pair.
    descriptor.addMapping(createOneToOneMapping("relatedSubModel", AbstractOdiSubModel.class, false, new String[][] {{"SNP_DIAGRAM.I_MOD", "SNP_SUB_MODEL.I_MOD"}, {"SNP_DIAGRAM.I_SMOD", "SNP_SUB_MODEL.I_SMOD"} }, true, false, null, null));
    
  return descriptor;

  }


}
