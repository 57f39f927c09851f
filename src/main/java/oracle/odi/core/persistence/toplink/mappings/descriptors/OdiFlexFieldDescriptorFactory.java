/*
 * Builds the EclipseLink descriptor that persists OdiFlexField objects in table SNP_FLEX_FIELD,
 * keyed by column I_FF. Each call creates a new descriptor and configures it in a fixed sequence:
 * caching and alias, an insert/update/delete event listener, the inherited first-class mappings,
 * then direct column mappings and a one-to-one link to OdiTechnology. After that come an enum
 * mapping that stores NUMERIC, SHORT_TEXT and LONG_TEXT as N, S and T (with SHORT_TEXT passed as
 * the default) and a mapping of flexFieldUserClass onto I_OBJECTS.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiFlexFieldDescriptorFactory extends AbstractClassDescriptorFactory
{
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiFlexField.class);
		descriptor.addTableName("SNP_FLEX_FIELD");
		descriptor.addPrimaryKeyFieldName("SNP_FLEX_FIELD.I_FF");
		// Cached instances are held softly up to the size set next (100) and weakly beyond it, so
		// the cache can shrink under memory pressure.
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiFlexField");
		// Existence checks before a write look only in the identity map, so an object absent from
		// the cache is treated as new.
		descriptor.getQueryManager().checkCacheForDoesExist();

		// Event handler for insert, update and delete operations
		descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

		addFirstClassMappings(descriptor);

		// Elementary attributes
		descriptor.addMapping(createDirectToFieldMapping("code", "SNP_FLEX_FIELD.FF_CODE"));
		descriptor.addMapping(createDirectToFieldMapping("defaultNumericValue", "SNP_FLEX_FIELD.NUM_VALUE"));
		descriptor.addMapping(createDirectToFieldMapping("defaultShortTextValue", "SNP_FLEX_FIELD.SHORT_TXT_VALUE"));
		descriptor.addMapping(createDirectToFieldMapping("defaultLongTextValue", "SNP_FLEX_FIELD.LONG_TXT_VALUE"));
		// Maps the same column declared as the primary key, so the id attribute and the row key
		// are one value.
		descriptor.addMapping(createDirectToFieldMapping("flexFieldId", "SNP_FLEX_FIELD.I_FF"));
		descriptor.addMapping(createDirectToFieldMapping("name", "SNP_FLEX_FIELD.FF_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("order", "SNP_FLEX_FIELD.FF_ORDER"));

		// 1:1 relationships
		final String[][] ODI_TECHNO_JOIN =
		{
			{ "SNP_FLEX_FIELD.FF_TECHNO", "SNP_TECHNO.TECH_INT_NAME" }
		};
		// Each join row pairs the foreign key column on this table with the column it references
		// in the target table.
		descriptor.addMapping(createOneToOneMapping("technology", OdiTechnology.class, false, ODI_TECHNO_JOIN, false, false, null, null));

		// Enum Attributes
		descriptor.addMapping(createEnumMapping("flexFieldType", "FF_TYPE", OdiFlexField.FlexFieldType.SHORT_TEXT, new Object[][]
		{
			{ OdiFlexField.FlexFieldType.NUMERIC, "N" },
			{ OdiFlexField.FlexFieldType.SHORT_TEXT, "S" },
			{ OdiFlexField.FlexFieldType.LONG_TEXT, "T" }
		} ));

		descriptor.addMapping(createOdiEntityClassToIObjectsMapping("flexFieldUserClass", "I_OBJECTS"));
		return descriptor;
	}
}
