/*
 * Builds the EclipseLink descriptor that maps OdiPhysicalSchema onto rows of the SNP_PSCHEMA
 * table, keyed by I_PSCHEMA. createClassDescriptor sets identity and inheritance first, then
 * caching, properties and event listeners, then the shared first-class mappings and one mapping
 * per column, and returns the finished descriptor. Subclass rows are told apart by the
 * PSCHEMA_TYPE column through the inherited class-indicator map. The owning data server is reached
 * through the I_CONNECT foreign key.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.Iterator;
import java.util.Map;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiPhysicalSchemaDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.PhysicalSchemaInsertUpdateHandler;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiPhysicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiPhysicalSchemaDescriptorFactory extends AbstractClassDescriptorFactory
{
  /**
   * A new descriptor is built on every call and nothing is kept in the factory, so each caller
   * gets its own instance.
   */
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiPhysicalSchema.class);
    descriptor.addTableName("SNP_PSCHEMA");
    descriptor.addPrimaryKeyFieldName("SNP_PSCHEMA.I_PSCHEMA");
    // EclipseLink reads PSCHEMA_TYPE from each row to choose which registered class to build, and
    // writes the matching value when a schema is inserted.
    descriptor.getInheritancePolicy().setClassIndicatorFieldName(
        "SNP_PSCHEMA.PSCHEMA_TYPE");

    // Registers every class/value pair from the inherited sPhysicalSchemaClassIndicators map; a
    // row whose PSCHEMA_TYPE value has no entry here cannot be mapped to a class.
    for (Iterator<Map.Entry<Class<?>, String>> iter = sPhysicalSchemaClassIndicators.entrySet().iterator(); iter
        .hasNext();)
    {
      Map.Entry<Class<?>, String> entry = iter.next();
      descriptor.getInheritancePolicy().addClassIndicator(entry.getKey(),
          entry.getValue());
    }

    // Up to 100 recently used schemas, the size set on the next line, stay softly reachable in the
    // identity map; older entries are held only weakly and may be dropped by the garbage
    // collector.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiPhysicalSchema");
    // The parentName value names the dataServer attribute that is mapped as a one-to-one relation
    // further down.
    descriptor.setProperty("hasIndChange", true);
    descriptor.setProperty("parentName", "dataServer");
    // Existence checks look only in the identity map instead of querying SNP_PSCHEMA, so a schema
    // not found in the cache is treated as new.
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.getDescriptorEventManager().addListener(
        new InsertUpdateDeleteHandler());
    descriptor.getDescriptorEventManager().addListener(
        new PhysicalSchemaInsertUpdateHandler());
    descriptor.getDescriptorEventManager().addListener(
        new OdiPhysicalSchemaDeletionHandler());
    addFirstClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("catalogName",
        "SNP_PSCHEMA.CATALOG_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("errorTablePrefix",
        "SNP_PSCHEMA.ERR_PRF_TAB"));
    descriptor.addMapping(createDirectToFieldMapping("integrationTablePrefix",
        "SNP_PSCHEMA.INT_PRF_TAB"));
    descriptor.addMapping(createDirectToFieldMapping("journalTablePrefix",
        "SNP_PSCHEMA.JRN_PRF_TAB"));
    descriptor.addMapping(createDirectToFieldMapping("journalTriggerPrefix",
        "SNP_PSCHEMA.JRN_PRF_TRG"));
    descriptor.addMapping(createDirectToFieldMapping("journalViewPrefix",
        "SNP_PSCHEMA.JRN_PRF_VIE"));
    descriptor.addMapping(createDirectToFieldMapping("loadingTablePrefix",
        "SNP_PSCHEMA.COL_PRF_TAB"));
    descriptor.addMapping(createDirectToFieldMapping("localObjectMask",
        "SNP_PSCHEMA.LOC_OBJ_PATTERN"));
    descriptor.addMapping(createDirectToFieldMapping("localSequenceMask",
        "SNP_PSCHEMA.LOC_SEQ_PATTERN"));
    descriptor.addMapping(createDirectToFieldMapping("localSequenceCurrMask",
        "SNP_PSCHEMA.LOC_SEQ_CURR_PATTERN"));
    descriptor.addMapping(createDirectToFieldMapping("name",
        "SNP_PSCHEMA.EXT_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("partitionMask",
        "SNP_PSCHEMA.PART_PATTERN"));
    // physicalSchemaId is mapped to the same I_PSCHEMA column declared as the primary key above,
    // so this attribute carries the row's identity.
    descriptor.addMapping(createDirectToFieldMapping("physicalSchemaId",
        "SNP_PSCHEMA.I_PSCHEMA"));
    descriptor.addMapping(createDirectToFieldMapping("remoteObjectMask",
        "SNP_PSCHEMA.REM_OBJ_PATTERN"));
    descriptor.addMapping(createDirectToFieldMapping("remoteSequenceMask",
        "SNP_PSCHEMA.REM_SEQ_PATTERN"));
    descriptor.addMapping(createDirectToFieldMapping("remoteSequenceCurrMask",
        "SNP_PSCHEMA.REM_SEQ_CURR_PATTERN"));
    descriptor.addMapping(createDirectToFieldMapping("schemaName",
        "SNP_PSCHEMA.SCHEMA_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("subPartitionMask",
        "SNP_PSCHEMA.SUB_PART_PATTERN"));
    descriptor.addMapping(createDirectToFieldMapping("temporaryIndexPrefix",
        "SNP_PSCHEMA.IDX_PRF_TAB"));
    descriptor.addMapping(createDirectToFieldMapping("workCatalogName",
        "SNP_PSCHEMA.WCATALOG_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("workSchemaName",
        "SNP_PSCHEMA.WSCHEMA_NAME"));
    // Joins SNP_PSCHEMA.I_CONNECT to SNP_CONNECT.I_CONNECT to load the owning OdiDataServer; the
    // helper's remaining arguments are left false or null.
    descriptor.addMapping(createOneToOneMapping("dataServer",
        OdiDataServer.class, false, new String[][] {
            { "SNP_PSCHEMA.I_CONNECT", "SNP_CONNECT.I_CONNECT" } }, false,
        false, (String[][]) null, null));

    descriptor.addMapping(createBooleanMapping("defaultPhysicalSchema",
        "SNP_PSCHEMA.DEF_CON_PSCHEMA"));
    descriptor.addMapping(createDirectToFieldMapping(
        "uniqueTagCharacterEncoding", "SNP_PSCHEMA.UNQ_CHAR_SPEC"));
    // Each OggProcessType constant is paired with the one-letter code held in PROCESS_TYPE, so
    // EXTRACT is written as "E" and REPLICAT as "R".
    descriptor
        .addMapping(createEnumMapping("oggProcessType",
            "SNP_PSCHEMA.PROCESS_TYPE", null, new Object[][] {
                { OdiPhysicalSchema.OggProcessType.EXTRACT, "E" },
                { OdiPhysicalSchema.OggProcessType.REPLICAT, "R" } }));
    descriptor.addMapping(createBooleanMapping("passThru",
        "SNP_PSCHEMA.PASSTHRU"));
    descriptor.addMapping(createBooleanMapping("reportFetch",
        "SNP_PSCHEMA.REPORT_FETCH"));
    descriptor.addMapping(createBooleanMapping("targetDuplicatesAllowed",
        "SNP_PSCHEMA.TARGET_DUPS"));
    descriptor
        .addMapping(createBooleanMapping("reportDetail", "SNP_PSCHEMA.REPORT_DETAIL"));
    descriptor.addMapping(createDirectToFieldMapping("localTrailFilePath",
        "SNP_PSCHEMA.LTRAIL_FILE_PATH"));
    descriptor.addMapping(createDirectToFieldMapping("remoteTrailFilePath",
        "SNP_PSCHEMA.RMTTRAIL_FILE_PATH"));
    descriptor.addMapping(createDirectToFieldMapping("trailFileSize",
        "SNP_PSCHEMA.TRAIL_FILE_SIZE"));    
    descriptor.addMapping(createDirectToFieldMapping("extractBufferSize",
        "SNP_PSCHEMA.DBLOG_RD_BUFFSZ"));
    descriptor.addMapping(createDirectToFieldMapping("reportCountFrequency",
        "SNP_PSCHEMA.REPORT_COUNT_FREQ"));
    descriptor.addMapping(createDirectToFieldMapping("additionalOption",
    "SNP_PSCHEMA.ADDITIONAL_OPTION"));
    descriptor.addMapping(createDirectToFieldMapping("definitionFilePath",
        "SNP_PSCHEMA.DEF_FILE_PATH"));
    descriptor.addMapping(createDirectToFieldMapping("discardFilePath",
        "SNP_PSCHEMA.DISCARD_FILE_PATH"));
    
    // Frequency units are stored as single letters in COUNT_FREQ_UNIT, for example MINUTES as "M";
    // the unit goes with the number mapped from REPORT_COUNT_FREQ above.
    descriptor.addMapping(createEnumMapping("reportCountFrequencyUnit",
        "SNP_PSCHEMA.COUNT_FREQ_UNIT", null,
        new Object[][] {
            { OdiPhysicalSchema.OggReportCountFrequencyUnit.HOURS, "H" },
            { OdiPhysicalSchema.OggReportCountFrequencyUnit.MINUTES, "M" },
            { OdiPhysicalSchema.OggReportCountFrequencyUnit.SECONDS, "S" } }));

    // The master variant of the flex-field helper is used here, whereas the procedure descriptor
    // uses the work variant.
    addMasterOverridenFlexFieldValuesMapping(descriptor,
        "overridenFlexFieldValues");
    return descriptor;
  }
}
