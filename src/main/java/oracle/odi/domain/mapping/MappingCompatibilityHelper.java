package oracle.odi.domain.mapping;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * This class provides helper routines to deal with Mapping compatibilities.
 *
 */
public class MappingCompatibilityHelper {

	/**
	 * It sets the property for a consolidated mapping and the included Reusable Mappings (if any), 
	 * to control if the compatible mapping can be edited.
	 * 
	 * @param map The MapRootContainer instance.
	 * @param editable True if the Compatible Mapping can be edited, false otherwise.
	 */
	public static void setCompatibleMappingEditable(MapRootContainer map, boolean editable) {
		map.setIsCompatibleMappingEditable(editable);
		// The referenced reusable mappings are updated after the map itself, so a consolidated
		// mapping and everything it includes end up with the same flag.
		setReferencedResuableMappingEditable(map, editable);
	}
		
	/**
	 * Returns true if the Compatible Mapping can be edited, false otherwise.
	 * 
	 * @param map The MapRootContainer instance.
	 * @return True if the Compatible Mapping can be edited, false otherwise.
	 */
	public static boolean isCompatibleMappingEditable(MapRootContainer map) {
		return (map.isCompatibleMappingEditable());
	}
	
	/**
	 * If the node points to an Output Signature, it retrieves the Mapping referenced by it (Consolidated Mapping) and sets 
	 * whether it can be edited.
	 * 
	 * @param node The MapPhysicalNode instance.
	 * @param editable True if the Compatible Mapping can be edited, false otherwise.
	 */
	public static void setReferencedMappingEditable(MapPhysicalNode node, boolean editable) {
		try {
			IMapComponent logComp = node.getLogicalComponent();
			if(logComp != null) {
				// Only output signature components carry a map root container that is treated as a
				// consolidated mapping; nodes with other logical components are left unchanged.
				if(logComp.isOfType("OUTPUTSIGNATURE")) {
					OutputSignature os = (OutputSignature) logComp;
					MapRootContainer mapRoot = (MapRootContainer) os.getMapRootContainer();
					if(mapRoot != null) {
						// This call also recurses into the reusable mappings that the consolidated
						// mapping includes.
						setCompatibleMappingEditable(mapRoot, editable);
					}
				}
			}
		} catch (MapComponentException e) {
		}
	}
	
	/**
	 * It retrieves its Reusable Mappings (if any) and sets for each whether it can be edited.
	 * 
	 * @param mapping The MapRootContainer instance representing the Consolidated Mapping.
	 * @param editable True if the Compatible Mapping can be edited, false otherwise.
	 */
	public static void setReferencedResuableMappingEditable(MapRootContainer mapping, boolean editable) {
		try {
			// Shortcuts are skipped and their components are not walked.
			if(!mapping.isShortcut()) {
				String rmCompType = "REUSABLEMAPPING";
				for (IMapComponent rmComp : mapping.getAllComponents()) {
					if(rmComp.isOfType(rmCompType)) {
						// This recurses through setCompatibleMappingEditable, so reusable mappings
						// nested inside reusable mappings are updated to any depth.
						setCompatibleMappingEditable(((ReusableMappingComponent)rmComp).getReusableMapping(), editable);
					}
				}
			}
		} catch (MappingException | AdapterException e) {
		}
	}
	
	/**
	 * It sets the Mapping GUID.
	 * 
	 * @param map The MapRootContainer instance.
	 * @param guid Mapping GUID.
	 */
	public static void setMappingGuid(MapRootContainer map, String guid){
		map.setGuid(guid);
	}
	
}
