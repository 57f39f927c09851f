/*
 * Builds the EclipseLink relational descriptor that maps OggMappingDetail and its two subclasses
 * onto the single OGG_MAPPING_DETAIL table, choosing the subclass from the TYPE column. The
 * descriptor gets a cache policy, two deletion listeners, the inherited second-class mappings,
 * four column mappings and three relationships. Those relationships are one owning table mapping
 * and two collections of expression parameters, which point back at this row through different
 * columns.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.MappingDetailDeletionHandler;
import oracle.ogg.domain.OggExpressionParameter;
import oracle.ogg.domain.OggMappingDetail;
import oracle.ogg.domain.OggMappingDetailColumnList;
import oracle.ogg.domain.OggRuleSpecification;
import oracle.ogg.domain.OggTableMapping;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggMappingDetailDescriptorFactory extends AbstractClassDescriptorFactory {

	public OggMappingDetailDescriptorFactory() {
	}
	
	public ClassDescriptor createClassDescriptor() throws Exception {
		final RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OggMappingDetail.class);
		descriptor.addTableName("OGG_MAPPING_DETAIL");
		descriptor.addPrimaryKeyFieldName("OGG_MAPPING_DETAIL.I_MAPPING_DETAIL");
		
		// Every row is typed by TYPE: a row holding ODI.COL loads as OggMappingDetailColumnList,
		// ODI.RULE loads as OggRuleSpecification, and ABSTRACT loads as the root class itself. A
		// new subclass needs its own indicator here.
		descriptor.getInheritancePolicy().setClassIndicatorFieldName("OGG_MAPPING_DETAIL.TYPE");
		descriptor.getInheritancePolicy().addClassIndicator(OggMappingDetail.class, "ABSTRACT");
		descriptor.getInheritancePolicy().addClassIndicator(OggMappingDetailColumnList.class, "ODI.COL");
		descriptor.getInheritancePolicy().addClassIndicator(OggRuleSpecification.class, "ODI.RULE");
		
		descriptor.setAlias("OggMappingDetail");
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		// Existence checks are answered from the identity cache rather than by a database query,
		// so an object not found in the cache counts as new.
		descriptor.getQueryManager().checkCacheForDoesExist();
		// Both listeners are registered on the same event manager, the generic missing-reference
		// handler first.
		descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
		descriptor.getDescriptorEventManager().addListener(new MappingDetailDeletionHandler());
		addSecondClassMappings(descriptor);
		descriptor.addMapping(createDirectToFieldMapping("mappingDetailId", "OGG_MAPPING_DETAIL.I_MAPPING_DETAIL"));
		descriptor.addMapping(createDirectToFieldMapping("order", "OGG_MAPPING_DETAIL.POSITION"));
		descriptor.addMapping(createDirectToFieldMapping("functionURI", "OGG_MAPPING_DETAIL.FUNCTION_URI"));
		// Each OperatorType is stored as the text beside it; for example, AND is stored as AND and
		// NOT_EQUALS as !=. The third argument is null here, while the physical-element factory
		// passes its UNKNOWN type in that place.
		descriptor.addMapping(createEnumMapping("operatorType", "OGG_MAPPING_DETAIL.OPERATOR_TYPE", null, new Object[][] {
		{
			OggMappingDetail.OperatorType.EQUALS, "="
		}, {
			OggMappingDetail.OperatorType.NOT_EQUALS, "!="
		}, {
			OggMappingDetail.OperatorType.GREATER_THAN, ">"
		}, {
			OggMappingDetail.OperatorType.LESS_THAN, "<"
		}, {
			OggMappingDetail.OperatorType.GREATER_THAN_OR_EQUALS, "=>"
		}, {
			OggMappingDetail.OperatorType.LESS_THAN_OR_EQUALS, "<="
		}, {
			OggMappingDetail.OperatorType.OR, "OR"
		}, {
			OggMappingDetail.OperatorType.AND, "AND"
		}, {
			OggMappingDetail.OperatorType.NOT, "NOT"
		}
		}));
		// In each join pair the first name is the foreign-key column and the second is the key it
		// refers to. Here this row's I_OWNER_TABLE_MAPPING holds the owning table mapping's
		// I_TABLE_MAPPING.
		String targetFieldNames[][] = {
		{
			"OGG_MAPPING_DETAIL.I_OWNER_TABLE_MAPPING", "OGG_TABLE_MAPPING.I_TABLE_MAPPING"
		}
		};
		addOneToOneNonOwnedMapping(descriptor, "tableMapping", OggTableMapping.class, targetFieldNames);
		targetFieldNames = (new String[][] {
		{
			"OGG_EXPRESSION_PARAMETER.I_MAPPING_DETAIL_PARENT", "OGG_MAPPING_DETAIL.I_MAPPING_DETAIL"
		}
		});
		// parentExpressions and referenceExpressions both collect OggExpressionParameter rows.
		// They differ only in the column matched against this row's key: I_MAPPING_DETAIL_PARENT
		// here and I_MAPPING_DETAIL_REFERENCE below.
		addOneToManyNonOwnedMapping(descriptor, "parentExpressions", OggExpressionParameter.class, targetFieldNames);
		targetFieldNames = (new String[][] {
		{
			"OGG_EXPRESSION_PARAMETER.I_MAPPING_DETAIL_REFERENCE", "OGG_MAPPING_DETAIL.I_MAPPING_DETAIL"
		}
		});
		addOneToManyNonOwnedMapping(descriptor, "referenceExpressions", OggExpressionParameter.class, targetFieldNames);
		return descriptor;
	}
}
