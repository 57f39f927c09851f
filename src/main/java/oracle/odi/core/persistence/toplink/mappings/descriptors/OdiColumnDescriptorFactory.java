/*
 * Builds the descriptor for OdiColumn, a row of SNP_COL keyed by I_COL, cached in a soft-weak
 * identity map and watched by two event listeners. It combines the first-class mappings added by
 * the base factory with direct columns for name, type, size and position. It also embeds a file
 * layout aggregate in the same row and maps references to the owning data store, a description
 * text and a source column. The rest are boolean check and data service flags, plus enum codes for
 * slowly changing dimension roles and Hive sort direction.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.ColumnDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Maps the properties of {@link OdiColumn}.
 */
public class OdiColumnDescriptorFactory extends AbstractClassDescriptorFactory
{
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiColumn.class);
        descriptor.addTableName("SNP_COL");
        descriptor.addPrimaryKeyFieldName("SNP_COL.I_COL");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiColumn");
        // Descriptor properties carry metadata for code that reads the descriptor; parentName
        // names the dataStore attribute mapped below.
        descriptor.setProperty("hasIndChange", true);
        descriptor.setProperty("parentName", "dataStore");
        descriptor.getQueryManager().checkCacheForDoesExist();
        // Both handlers are added to this descriptor's event manager, so both are notified of
        // OdiColumn persistence events.
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new ColumnDeletionHandler());
        addFirstClassMappings(descriptor);
        // columnId shares I_COL with the primary key, so the attribute carries the identity value.
        descriptor.addMapping(createDirectToFieldMapping("columnId", "SNP_COL.I_COL"));
        descriptor.addMapping(createDirectToFieldMapping("dataTypeCode", "SNP_COL.SOURCE_DT"));
        descriptor.addMapping(createDirectToFieldMapping("defaultValue", "SNP_COL.DEF_VALUE"));
        descriptor.addMapping(createDirectToFieldMapping("heading", "SNP_COL.COL_HEADING"));
        descriptor.addMapping(createDirectToFieldMapping("length", "SNP_COL.LONGC"));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_COL.COL_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("position", "SNP_COL.POS"));
        descriptor.addMapping(createDirectToFieldMapping("scale", "SNP_COL.SCALEC"));
        // The file layout is an aggregate stored in SNP_COL itself. Each pair ties a real column
        // to a field name used by the FileDescriptor descriptor, for example SNP_COL.FILE_POS to
        // startPosition->DIRECT.
        descriptor.addMapping(createAggregateObjectMapping("fileDescriptor", OdiColumn.FileDescriptor.class, true, new String[][] { {
                "SNP_COL.COL_DEC_SEP", "decimalSeparator->DIRECT"
            }, {"SNP_COL.COL_FORMAT", "logicalFormat->DIRECT"}, {"SNP_COL.FILE_POS", "startPosition->DIRECT"},
                {"SNP_COL.BYTES", "bytes->DIRECT"}, {"SNP_COL.REC_CODE_LIST", "recordCodes->DIRECT"}}));
        // The owning data store is found by joining SNP_COL.I_TABLE to SNP_TABLE.I_TABLE.
        descriptor.addMapping(createOneToOneMapping("dataStore", OdiDataStore.class, false, new String[][] {
                {"SNP_COL.I_TABLE", "SNP_TABLE.I_TABLE"}}, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("description", WorkText.class, true, new String[][] {
                {"SNP_COL.I_TXT_COL_DESC", "SNP_TXT_HEADER.I_TXT"}}, false, false, (String[][])null, null));
        descriptor.addMapping(createBooleanMapping("writable", "IND_WRITE", true));
        descriptor.addMapping(createBooleanMapping("mandatory", "COL_MANDATORY"));
        descriptor.addMapping(createBooleanMapping("staticCheckEnabled", "CHECK_STAT", true));
        descriptor.addMapping(createBooleanMapping("flowCheckEnabled", "CHECK_FLOW", true));
        descriptor.addMapping(createBooleanMapping("dataServiceAllowInsert", "IND_WS_INSERT", true));
        descriptor.addMapping(createBooleanMapping("dataServiceAllowUpdate", "IND_WS_UPDATE", true));
        descriptor.addMapping(createBooleanMapping("dataServiceAllowSelect", "IND_WS_SELECT", true));
        // Each SCD role is stored as a two-letter code; for example START_TIMESTAMP is written as
        // "ST" and ADD_ROW_ON_CHANGE as "IR".
        descriptor.addMapping(createEnumMapping("scdType", "SCD_COL_TYPE", null, new Object[][] {
                {OdiColumn.ScdType.NATURAL_KEY, "NK"}, {OdiColumn.ScdType.CURRENT_RECORD_FLAG, "CR"},
                {OdiColumn.ScdType.SURROGATE_KEY, "SK"}, {OdiColumn.ScdType.START_TIMESTAMP, "ST"},
                {OdiColumn.ScdType.OVERWRITE_ON_CHANGE, "OC"}, {OdiColumn.ScdType.END_TIMESTAMP, "ET"},
                {OdiColumn.ScdType.ADD_ROW_ON_CHANGE, "IR"}}));
        addWorkOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");
        // sourceColumn refers back to OdiColumn itself through I_SRC_COL, so one column row can
        // point at another column row.
        descriptor.addMapping(createOneToOneMapping("sourceColumn", OdiColumn.class, false, new String[][] {
                {"SNP_COL.I_SRC_COL", "SNP_COL.I_COL"}}, false, false, (String[][])null, null));
        descriptor.addMapping(createDirectToFieldMapping("dataFormat", "SNP_COL.DATA_FORMAT"));
        descriptor.addMapping(createBooleanMapping("usedForPartition", "IND_HIVE_PARTITION", false));
        descriptor.addMapping(createBooleanMapping("usedForCluster", "IND_HIVE_CLUSTER", false));
        descriptor.addMapping(createDirectToFieldMapping("sortByPosition", "SNP_COL.HIVE_SORTBY_POS"));
        // Unlike the other enum mappings here, this one passes a constant, ASC, as the third
        // argument instead of null. ASC is stored as "1" and DESC as "0".
        descriptor.addMapping(createEnumMapping("sortByDirection", "SNP_COL.IND_HIVE_SORTBY_ASC", OdiColumn.SortByDirection.ASC,
                new Object[][] {{OdiColumn.SortByDirection.ASC, "1"}, {OdiColumn.SortByDirection.DESC, "0"}}));
        return descriptor;
	}
}
