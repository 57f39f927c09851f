package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 * Maps a dimensional model onto SNP_DIMENSION_MOD and lists its dimensions and cubes.
 */
public class OdiDimensionalModelDescriptorFactory extends AbstractClassDescriptorFactory
{


  public ClassDescriptor createClassDescriptor() throws Exception
  {
	// Creation of the descriptor
	RelationalDescriptor descriptor = new RelationalDescriptor();

	// Setting the java class
	descriptor.setJavaClass(OdiDimensionalModel.class);

	// Primary table.
	descriptor.addTableName("SNP_DIMENSION_MOD");
	// Unqualified key name, resolved against the only table added above.
	descriptor.addPrimaryKeyFieldName("I_DIM_MOD");

	// Caching strategy
	descriptor.useSoftCacheWeakIdentityMap();
	descriptor.setIdentityMapSize(100);

	//Descriptors naming
	descriptor.setAlias("DimensionalModel");

	descriptor.setProperty("hasIndChange", true);

	//By default this tells to get object only from the cache and not to hit the database for an exists check.
	descriptor.getQueryManager().checkCacheForDoesExist();

	// Event listeners
	descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
	// Runs after InsertUpdateDeleteHandler for every event on this descriptor.
	descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());


	// internal ID
	descriptor.addMapping(createDirectToFieldMapping("internalId",  "I_DIM_MOD"));

	// First-class mappings follow the internal ID mapping, matching the order used for dimensions.
	addFirstClassMappings(descriptor);

	// NAME
	descriptor.addMapping(createDirectToFieldMapping("name",  "NAME"));
	// description
	descriptor.addMapping(createDirectToFieldMapping("description",  "DESCRIPTION"));
	// modCode
	descriptor.addMapping(createDirectToFieldMapping("modCode", "MOD_CODE"));

	
	/* One to many mapping to dimension. */
	OneToManyMapping dimMapping = createOneToManyMapping("dimensions", OdiDimension.class,false,true,OdiIndirectList.class, new String[][] { { "SNP_DIMENSION.I_OWNER_DIM_MOD", "SNP_DIMENSION_MOD.I_DIM_MOD" } }, null,false );
	
		
	
	// Dimensions are not privately owned, so deleting a model does not cascade to them through
	// this mapping.
	descriptor.addMapping(dimMapping);

	/* One to many mapping to cubes. */
	OneToManyMapping cubeMapping = createOneToManyMapping("cubes", OdiCube.class,false,true,OdiIndirectList.class, new String[][] { { "SNP_CUBE.I_OWNER_DIM_MOD", "SNP_DIMENSION_MOD.I_DIM_MOD" } }, null,false );
    
    
    // Cubes are likewise not privately owned by the model.
    descriptor.addMapping(cubeMapping);
    return descriptor;
  }


}
