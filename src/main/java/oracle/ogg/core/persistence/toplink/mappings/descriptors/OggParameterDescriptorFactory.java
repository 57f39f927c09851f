/*
 * Maps OggParameter onto OGG_PARAMETER, holding a value and unit per row, a self-join that forms a
 * parent/children tree, and a reference to the owning physical element. The public constants name
 * the table, key and owner column. OggPhysicalElementDescriptorFactory reads
 * OWNER_PHYSICAL_ELEMENT to build its parameters collection.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggParameter;
import oracle.ogg.domain.OggPhysicalElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggParameterDescriptorFactory extends AbstractClassDescriptorFactory {
	public static final String TABLE = "OGG_PARAMETER";
	public static final String PK = "OGG_PARAMETER.I_PARAMETER";
	/**
	 * The owner join below repeats this column name as a literal rather than using the constant,
	 * so the two must be kept identical.
	 */
	public static final String OWNER_PHYSICAL_ELEMENT = "OGG_PARAMETER.I_OWNER_PHYSICAL_ELEMENT";

	public OggParameterDescriptorFactory() {
	}

	public ClassDescriptor createClassDescriptor() throws Exception {
		final RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OggParameter.class);
		descriptor.addTableName("OGG_PARAMETER");
		descriptor.addPrimaryKeyFieldName("OGG_PARAMETER.I_PARAMETER");
		// The identity map holds objects weakly, with a soft subcache sized here at 100 entries;
		// each of these factories uses the same cache settings.
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OggParameter");
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
		addSecondClassMappings(descriptor);
		descriptor.addMapping(createDirectToFieldMapping("parameterId", "OGG_PARAMETER.I_PARAMETER"));
		descriptor.addMapping(createDirectToFieldMapping("metadataReference", "OGG_PARAMETER.DEFINITION_URI"));
		descriptor.addMapping(createDirectToFieldMapping("value", "OGG_PARAMETER.PARAMETER_VALUE"));
		descriptor.addMapping(createDirectToFieldMapping("unit", "OGG_PARAMETER.PARAMETER_UNIT"));
		// One pair serves both sides of the tree. For parent, this row's I_PARENT_PARAMETER points
		// at another row's I_PARAMETER; for children, the rows whose I_PARENT_PARAMETER equals
		// this row's I_PARAMETER are collected. A row whose I_PARENT_PARAMETER is null has no
		// parent.
		String targetFieldNames[][] = {
		{
			"OGG_PARAMETER.I_PARENT_PARAMETER", "OGG_PARAMETER.I_PARAMETER"
		}
		};
		addOneToOneNonOwnedMapping(descriptor, "parent", OggParameter.class, targetFieldNames);
		addOneToManyNonOwnedMapping(descriptor, "children", OggParameter.class, targetFieldNames);
		targetFieldNames = (new String[][] {
		{
			"OGG_PARAMETER.I_OWNER_PHYSICAL_ELEMENT", "OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT"
		}
		});
		addOneToOneNonOwnedMapping(descriptor, "owner", OggPhysicalElement.class, targetFieldNames);
		return descriptor;
	}

}
