/*
 * Builds the EclipseLink descriptor for MapAttribute objects in SNP_MAP_ATTR, keyed by I_MAP_ATTR.
 * Simple columns map to the m-prefixed fields, some through integer or boolean helpers. One-to-one
 * links reach the owning connector point, two MapReference rows and a MappingDataType found by
 * name. Two one-to-many mappings load child attributes from the same table and the attribute's
 * MapExpression rows, the latter fetched in batches, and a code table stores the attribute type.
 * Three event listeners are registered on the descriptor before any mapping is added.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MappingDataType;
import oracle.odi.domain.mapping.expression.MapExpression;

import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiMapAttrDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * Set from the constructor argument; with only the one-argument constructor declared, every
     * instance receives a code.
     */
    private String                                                      mTechnologyCode = "";



    public OdiMapAttrDescriptorFactory(String technologyCode)
    {
        super();

        mTechnologyCode = technologyCode;
    }

    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(MapAttribute.class);
        descriptor.addTableName("SNP_MAP_ATTR");
        descriptor.addPrimaryKeyFieldName("SNP_MAP_ATTR.I_MAP_ATTR");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiMapAttr");
        
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        descriptor.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());

        addSecondClassMappings(descriptor);
        
    	// Name
        DirectToFieldMapping mappingMName = createDirectToFieldMapping("mName", "SNP_MAP_ATTR.NAME");
        descriptor.addMapping(mappingMName);
        
    	// BusinessName
        DirectToFieldMapping mappingMBusinessName = createDirectToFieldMapping("mBusinessName", "SNP_MAP_ATTR.BUSINESS_NAME");
        descriptor.addMapping(mappingMBusinessName);
        
    	// Description
        DirectToFieldMapping mappingMDescription = createDirectToFieldMapping("mDescription", "SNP_MAP_ATTR.DESCRIPT");
        descriptor.addMapping(mappingMDescription);
        
        // internal ID
        DirectToFieldMapping mappingMInternalId = createDirectToFieldMapping("mInternalId", "SNP_MAP_ATTR.I_MAP_ATTR");
        // Maps the key column I_MAP_ATTR onto mInternalId, so the object carries its own row id;
        // the children and expressions joins below compare other rows against this column.
        descriptor.addMapping(mappingMInternalId);
        
        // alias
        DirectToFieldMapping mappingMAlias = createDirectToFieldMapping("mAlias", "SNP_MAP_ATTR.ALIAS");
        descriptor.addMapping(mappingMAlias);
        
        // scale
        DirectToFieldMapping mappingMScale = createIntegerMapping( "mScale", "SNP_MAP_ATTR.SCALE", null); 
        // Scale and length go through createIntegerMapping, while MapAttributeInfo maps its SCALE
        // and LENGTH columns with plain direct mappings.
        descriptor.addMapping(mappingMScale);
        
    	// length
        DirectToFieldMapping mappingMLength = createIntegerMapping( "mLength", "SNP_MAP_ATTR.LENGTH", null);
        descriptor.addMapping(mappingMLength);
        
    	// position
        DirectToFieldMapping mappingMPosition = createDirectToFieldMapping("mPosition", "SNP_MAP_ATTR.SORT_POS");
        descriptor.addMapping(mappingMPosition);
        
    	// required
        DirectToFieldMapping mappingMRequired = createBooleanMapping("mRequired", "SNP_MAP_ATTR.IS_REQUIRED");
        // IS_REQUIRED and IS_DERIVED_NAME use the boolean helper, as IND_REFRESH does for
        // load-plan step variables.
        descriptor.addMapping(mappingMRequired);
        
    	// isDerivedName
        DirectToFieldMapping mappingMIsDerivedName = createBooleanMapping("mIsDerivedName", "SNP_MAP_ATTR.IS_DERIVED_NAME");
        descriptor.addMapping(mappingMIsDerivedName);
        
    	// group function
        DirectToFieldMapping mappingMGroupFunction = createDirectToFieldMapping("mGroupFunction", "SNP_MAP_ATTR.GRP_FUNC");
        descriptor.addMapping(mappingMGroupFunction);
        
    	// hidden property for backward compatibility
        DirectToFieldMapping mappingMHiddenPropertyForBackwardCompatibility = createDirectToFieldMapping("hiddenPropertyFor11gBackwardCompatibility", "SNP_MAP_ATTR.PROP_VALUES");
        // PROP_VALUES is mapped to hiddenPropertyFor11gBackwardCompatibility, the only field here
        // without the m prefix.
        descriptor.addMapping(mappingMHiddenPropertyForBackwardCompatibility);
        
    	// owner Abstract Map Connector Point
        addOneToOneNonOwnedMapping(descriptor, "mOwner", MapConnectorPoint.class,
                new String[][]{{"SNP_MAP_ATTR.I_OWNER_MAP_CP", "SNP_MAP_CP.I_MAP_CP"}});

		// External Datatype - Mapping Reference
        addOneToOneNonOwnedMapping(descriptor, "mExternalDatatype", MapReference.class,
                new String[][]{{"SNP_MAP_ATTR.I_DATA_MAP_REF", "SNP_MAP_REF.I_MAP_REF"}});
        
		// Attribute - Bound Object
        addOneToOneNonOwnedMapping(descriptor, "mBoundObject", MapReference.class,
                new String[][]{{"SNP_MAP_ATTR.I_MAP_REF", "SNP_MAP_REF.I_MAP_REF"}});

		// Attribute - LocalDatatype
        addOneToOneNonOwnedMapping(descriptor, "mLocalDatatype", MappingDataType.class, 
                new String[][]{{"SNP_MAP_ATTR.INT_DT_QUAL_NAME", "SNP_MAP_DATA_TYPE.NAME"}});
        

        // Children
        OneToManyMapping attrToAttrMapping = createOneToManyMapping("mChildAttributes", MapAttribute.class, false, true, OdiIndirectList.class,
        new String[][] {
            {"SNP_MAP_ATTR.I_PAR_MAP_ATTR", "SNP_MAP_ATTR.I_MAP_ATTR"},
        }, null, false );

        // Self-join: every SNP_MAP_ATTR row whose I_PAR_MAP_ATTR equals this row's I_MAP_ATTR
        // becomes a child, so attributes form a tree within one table; rows 21 and 22 with
        // I_PAR_MAP_ATTR 20 are the children of attribute 20.
        descriptor.addMapping(attrToAttrMapping);

        // Expressions
        final OneToManyMapping attrToExprMapping = createOneToManyMapping("mExpressions", MapExpression.class, true, false, null,
            new String[][] {
                {"SNP_MAP_EXPR.I_OWNER_MAP_ATTR", "SNP_MAP_ATTR.I_MAP_ATTR"},
        }, new String[] {"mInternalId"}, true );
        // IN batch fetching: once the expressions of one loaded attribute are read, those of the
        // other attributes read by the same query are fetched together with one SELECT ... WHERE
        // I_OWNER_MAP_ATTR IN (...), not one query per attribute.
        attrToExprMapping.setBatchFetchType(BatchFetchType.IN);

        // Unlike the children collection, expressions are not wrapped in an OdiIndirectList,
        // because null is passed as the container class.
        descriptor.addMapping(attrToExprMapping);



        // Stores PROJECTOR as P and DECORATOR as D in ATTR_TYPE; PROJECTOR is also passed as the
        // third argument, where the other enum mappings in these factories pass null.
        descriptor.addMapping(createEnumMapping("mAttributeType", "ATTR_TYPE", MapAttribute.AttributeType.PROJECTOR,
            new Object[][]{
                {MapAttribute.AttributeType.PROJECTOR, "P"},
                {MapAttribute.AttributeType.DECORATOR, "D"}
        }));
        
        
        return descriptor;
    }
}
