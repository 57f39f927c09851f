/*
 * Builds the EclipseLink descriptor that loads and stores DataSet objects from table SNP_DATA_SET,
 * keyed by I_DATA_SET. createClassDescriptor sets up caching, registers two deletion listeners and
 * an audit listener, and adds the shared mappings from addSecondClassMappings. It then maps four
 * columns, the parent OdiInterface and five child collections held in OdiIndirectList, and finally
 * gives four of those collections weight 2. No state is kept between calls, so each call returns a
 * new descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.DataSetDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiAuditInsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetMapping;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 *  DataSet descriptor provider
 */
public class DataSetDescriptorFactory extends AbstractClassDescriptorFactory
{

  @SuppressWarnings("unchecked")
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor datasetDescriptor = new RelationalDescriptor();
    datasetDescriptor.setJavaClass(DataSet.class);
    datasetDescriptor.addTableName("SNP_DATA_SET");
    datasetDescriptor.addPrimaryKeyFieldName("SNP_DATA_SET.I_DATA_SET");
    
    // The soft cache weak identity map keeps a fixed number of recently used DataSets softly
    // reachable and the rest only weakly, so unused ones can be reclaimed; the next line sets that
    // number to 100.
    datasetDescriptor.useSoftCacheWeakIdentityMap();
    datasetDescriptor.setIdentityMapSize(100);
    
    datasetDescriptor.setAlias("DataSet");
    
    // Existence checks look only in the cache rather than querying the table, so a DataSet missing
    // from the cache is treated as new.
    datasetDescriptor.getQueryManager().checkCacheForDoesExist();
    
    datasetDescriptor.getDescriptorEventManager().addListener(
        new MissingRefDeletionHandler());
    
    datasetDescriptor.getDescriptorEventManager().addListener(
        new DataSetDeletionHandler());
    
    datasetDescriptor.getEventManager().addListener(
        new OdiAuditInsertUpdateDeleteHandler());
    
    addSecondClassMappings(datasetDescriptor);
    
    // The primary key column is also mapped to dataSetId, so the identifier can be read from the
    // object.
    datasetDescriptor.addMapping(createDirectToFieldMapping("dataSetId", 
        "SNP_DATA_SET.I_DATA_SET"));
    
    datasetDescriptor.addMapping(createDirectToFieldMapping("name", 
        "SNP_DATA_SET.DS_NAME"));
    
    datasetDescriptor.addMapping(createDirectToFieldMapping("operator", 
        "SNP_DATA_SET.DS_OPERATOR"));
      
    datasetDescriptor.addMapping(createDirectToFieldMapping("order", 
        "SNP_DATA_SET.DS_ORDER"));
    
    datasetDescriptor.addMapping(createOneToOneMapping("parentInterface",
        OdiInterface.class, false,
        new String[][] { { "SNP_DATA_SET.I_POP", "SNP_POP.I_POP" } }, false, 
        false, (String[][]) null, null));
    
    // filters and joins both gather SNP_POP_CLAUSE rows by the same I_DATA_SET key. Which rows end
    // up in each list depends on how the Filter and Join descriptors select rows; for example,
    // Filter keeps only CLAUSE_TYPE "3" or "4".
    datasetDescriptor.addMapping(createOneToManyMapping("filters", Filter.class,
        true, true, OdiIndirectList.class, 
        new String[][] { { "SNP_POP_CLAUSE.I_DATA_SET",
            "SNP_DATA_SET.I_DATA_SET" } }, null, false));
    
    datasetDescriptor.addMapping(createOneToManyMapping("joins", Join.class,
        true, true, OdiIndirectList.class, 
        new String[][] { { "SNP_POP_CLAUSE.I_DATA_SET", "SNP_DATA_SET.I_DATA_SET" } }, null, 
        false));
    
    datasetDescriptor.addMapping(createOneToManyMapping("mappings", TargetMapping.class,
        true, true, OdiIndirectList.class, 
        new String[][] { { "SNP_POP_MAPPING.I_DATA_SET",
            "SNP_DATA_SET.I_DATA_SET" } }, null, false));
    
    datasetDescriptor.addMapping(createOneToManyMapping("sourceDataStores", SourceDataStore.class,
        true, true, OdiIndirectList.class, 
        new String[][] { { "SNP_SOURCE_TAB.I_DATA_SET",
            "SNP_DATA_SET.I_DATA_SET" } }, null, false));
    
    // sourceSets is the only collection not given weight 2 below, so it keeps the default weight
    // of its mapping type and falls at a different place in the processing order.
    datasetDescriptor.addMapping(createOneToManyMapping("sourceSets", SourceSet.class,
        true, true, OdiIndirectList.class, 
        new String[][] { { "SNP_SRC_SET.I_DATA_SET", "SNP_DATA_SET.I_DATA_SET" } }, null, false));

    // Set mapping weights to control processing order
    ((OneToManyMapping) datasetDescriptor.getMappingForAttributeName("filters")).setWeight(2);
    ((OneToManyMapping) datasetDescriptor.getMappingForAttributeName("joins")).setWeight(2);
    ((OneToManyMapping) datasetDescriptor.getMappingForAttributeName("mappings")).setWeight(2);
    ((OneToManyMapping) datasetDescriptor.getMappingForAttributeName("sourceDataStores")).setWeight(2);
    
    // Each weight step looks up its mapping by attribute name; if an attribute were renamed, the
    // lookup would return null and the step would fail with a NullPointerException before this
    // return.
    return datasetDescriptor;
  }
}
