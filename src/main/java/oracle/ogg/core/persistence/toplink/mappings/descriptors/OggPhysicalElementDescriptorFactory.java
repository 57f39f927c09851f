/*
 * Maps OggPhysicalElement onto OGG_PHYSICAL_ELEMENT: an id, a name, a one-letter element type, a
 * link to its deployment profile, owned collections of parameters and schema rename pairs, and
 * references to a solution element and an ODI physical schema. Two deletion listeners are
 * registered. The parameters collection joins through the column constant published by
 * OggParameterDescriptorFactory, so both descriptors agree on that foreign key.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.ogg.core.persistence.toplink.handlers.PhysicalElementDeletionHandler;
import oracle.ogg.domain.OggDeploymentProfile;
import oracle.ogg.domain.OggParameter;
import oracle.ogg.domain.OggPhysicalElement;
import oracle.ogg.domain.OggSchemaRenamePair;
import oracle.ogg.domain.OggSolutionElement;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggPhysicalElementDescriptorFactory extends AbstractClassDescriptorFactory
{
  public static final String TABLE = "OGG_PHYSICAL_ELEMENT";
  public static final String PK = "OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT";
  public static final String OWNER_DEPLOYMENT_PROFILE = "OGG_PHYSICAL_ELEMENT.I_OWNER_DEPLOYMENT_PROFILE";

  public OggPhysicalElementDescriptorFactory()
  {
  }

  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OggPhysicalElement.class);
    descriptor.addTableName("OGG_PHYSICAL_ELEMENT");
    descriptor.addPrimaryKeyFieldName("OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OggPhysicalElement");
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
    // Both listeners go on the same event manager, the generic missing-reference handler first.
    descriptor.getDescriptorEventManager().addListener(new PhysicalElementDeletionHandler());
    addSecondClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("physicalElementId", "OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT"));
    descriptor.addMapping(createDirectToFieldMapping("physicalElementName", "OGG_PHYSICAL_ELEMENT.PHYSICAL_ELEMENT_NAME"));
    // The deployment link is built with the general createOneToOneMapping helper and explicit
    // flags rather than addOneToOneNonOwnedMapping. Its join reads this row's
    // I_OWNER_DEPLOYMENT_PROFILE against the profile's I_DEPLOYMENT_PROFILE.
    descriptor.addMapping(
    					createOneToOneMapping(
    							"deployment"
    							,OggDeploymentProfile.class
    							,false
    					,new String[][]{
    						      {OWNER_DEPLOYMENT_PROFILE, "OGG_DEPLOYMENT_PROFILE.I_DEPLOYMENT_PROFILE"}
    					}
    							,false
    							,false
    							,(String[][]) null
    							,null
    					 ));
    // Each type is stored as a single letter; for example, REPLICAT is stored as R and HOST as H.
    // UNKNOWN is both the third argument and the last entry, and that entry's code comes from a
    // constant outside this package.
    descriptor.addMapping(createEnumMapping("elementType", "OGG_PHYSICAL_ELEMENT.ELEMENT_TYPE", OggPhysicalElement.OggPhysicalElementType.UNKNOWN, new Object[][] {
    {
	     OggPhysicalElement.OggPhysicalElementType.DATASTORE, "D"
    }, {
	     OggPhysicalElement.OggPhysicalElementType.EXTRACT, "E"
    }, {
	     OggPhysicalElement.OggPhysicalElementType.REPLICAT, "R"
    }, {
	     OggPhysicalElement.OggPhysicalElementType.TRAIL, "T"
    }, {
	     OggPhysicalElement.OggPhysicalElementType.OGG_INSTANCE, "O"
    }, {
	     OggPhysicalElement.OggPhysicalElementType.MANAGER, "M"
    }, {
	     OggPhysicalElement.OggPhysicalElementType.HOST, "H"
    }, {
	    OggPhysicalElement.OggPhysicalElementType.USER_DEFINED_TYPE, "U"
    }, {
	    OggPhysicalElement.OggPhysicalElementType.UNKNOWN, com.torrorix.dwg.dbobj.OggPhysicalElement.TYPE_UNKNOWN
    }
    }));
    String targetFieldNames[][] = new String[][] {
    {
	     OggParameterDescriptorFactory.OWNER_PHYSICAL_ELEMENT, "OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT"
    }
    };
    // Parameters and schema rename pairs use the owned one-to-many helper, unlike the non-owned
    // references that follow. In both, the child table's I_OWNER_PHYSICAL_ELEMENT column holds
    // this row's key.
    addOneToManyOwnedMapping(descriptor, "parameters", OggParameter.class, targetFieldNames);
    targetFieldNames = (new String[][] {
    {
	     "OGG_SCHEMA_RENAME_PAIR.I_OWNER_PHYSICAL_ELEMENT", "OGG_PHYSICAL_ELEMENT.I_PHYSICAL_ELEMENT"
    }
    });
    addOneToManyOwnedMapping(descriptor, "schemaRenamePairs", OggSchemaRenamePair.class, targetFieldNames);
    targetFieldNames = (new String[][] {
    {
	     "OGG_PHYSICAL_ELEMENT.I_SOLUTION_ELEMENT", "OGG_SOLUTION_ELEMENT.I_SOLUTION_ELEMENT"
    }
   });
    addOneToOneNonOwnedMapping(descriptor, "solutionElement", OggSolutionElement.class, targetFieldNames);
    // The physical schema is joined by name, not by id: this row's PSCHEMA_NAME text is matched
    // against SNP_PSCHEMA.EXT_NAME.
    targetFieldNames = (new String[][] {
    {
      "OGG_PHYSICAL_ELEMENT.PSCHEMA_NAME", "SNP_PSCHEMA.EXT_NAME"
    }
    });
     addOneToOneNonOwnedMapping(descriptor, "physicalSchema", OdiPhysicalSchema.class, targetFieldNames);
    return descriptor;
  }
}
