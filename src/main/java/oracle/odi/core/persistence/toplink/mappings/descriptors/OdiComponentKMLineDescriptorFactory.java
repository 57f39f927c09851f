/*
 * Builds the EclipseLink descriptor that maps component KM lines onto table SNP_LINE_TRT. A nested
 * class extractor reads each row's LINE_TYPE column and picks which Java subclass gets built for
 * that row. createClassDescriptor first sets the table, key, inheritance, cache and deletion
 * listener. It then adds the shared second-class mappings and the procedure and included-line
 * links, then the line-level mappings from addComponentKMLineMappings, and calls
 * customizeOdiProcedureLine last. Source-side data comes from the COL_ columns and target-side
 * data from the DEF_ columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.OdiComponentKMLineDeletionHandler;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiCKMLine;
import oracle.odi.domain.project.OdiIKMLine;
import oracle.odi.domain.project.OdiLKMLine;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.ClassExtractor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

/**
 * Component KM line descriptor.
 */
public class OdiComponentKMLineDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * Chooses the concrete class for each SNP_LINE_TRT row while it is read, so a single
     * descriptor can serve every KM line subclass.
     */
    public static class KMLineClassExtractor extends ClassExtractor
    {
        /**
         * We compute the sub class from the line type. By default, we return an ComponentKMLine
         * for a null or unknown line type.
         */
        @Override
        public Class extractClassFromRow(Record row, Session session) {
            // Starts from the base class, so any value not matched below keeps it; for example a
            // row with LINE_TYPE "X" is built as a plain ComponentKMLine.
            Class subclass = ComponentKMLine.class;
            // The cast assumes the driver returns LINE_TYPE as a String; any other type would
            // raise ClassCastException here.
            String lineType = (String) row.get("LINE_TYPE");
            // A null type returns at once, which keeps the equals calls below from ever running on
            // null.
            if (lineType==null)
                return subclass;

            // Each single-letter code maps to one subclass: "L" gives OdiLKMLine, "C" gives
            // OdiCKMLine and "I" gives OdiIKMLine; the match is exact and case-sensitive.
            if (lineType.equals("L")) {
                subclass = OdiLKMLine.class;
            } else if (lineType.equals("C")) {
                subclass = OdiCKMLine.class;
            } else if (lineType.equals("I")) {
                subclass = OdiIKMLine.class;
            } else {
                // unknown line type: keep the base class
                int i = 0;
            }
            
            // The result must be ComponentKMLine or one of its subclasses, because this descriptor
            // is declared for ComponentKMLine.
            return subclass;
        }
    }
    
    /**
     * Configures the whole descriptor in one pass, and the order of mapping additions matters only
     * where a later step works on mappings that are already present.
     */
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(ComponentKMLine.class);
        
        // Table Setup
        descriptor.addTableName("SNP_LINE_TRT");
        // I_LINE_TRT is the only key column, and the included-line link below joins back to it.
        descriptor.addPrimaryKeyFieldName("SNP_LINE_TRT.I_LINE_TRT");
        
        //Class extractor from the type (KLM, IKM, ....)
        descriptor.getInheritancePolicy().setClassExtractor(new KMLineClassExtractor());
        // Reading all subclasses goes through the same SNP_LINE_TRT table, so one query returns
        // every line type and the extractor sorts the rows into classes.
        descriptor.getInheritancePolicy().setReadAllSubclassesViewName("SNP_LINE_TRT");      
        
        // Indentity map configuration
        descriptor.useSoftCacheWeakIdentityMap();
        // Identity map entries are held softly, up to a cache size of 100, and weakly beyond that.
        descriptor.setIdentityMapSize(100);

        // Other common configuration
        descriptor.setAlias("OdiComponentKMLine");
        // Existence checks are answered from the cache instead of querying the database.
        descriptor.getQueryManager().checkCacheForDoesExist();
        // Registers a listener for this descriptor's persistence events.
        descriptor.getDescriptorEventManager().addListener(new OdiComponentKMLineDeletionHandler());

        // Adds the inherited common mappings before the class-specific ones.
        addSecondClassMappings(descriptor);
        
        // Links each line to its owning procedure by joining SNP_LINE_TRT.I_TRT to SNP_TRT.I_TRT.
        descriptor.addMapping(createOneToOneMapping("procedure", OdiProcedure.class, false, new String[][] { { "SNP_LINE_TRT.I_TRT", "SNP_TRT.I_TRT" } }, false, false, null, null));
        // A self-reference: I_REF_LINE_TRT points at another row of the same table through its
        // I_LINE_TRT key.
        addOneToOneNonOwnedMapping(descriptor, "mIncludedKMLine", ComponentKMLine.class, new String[][] {{"SNP_LINE_TRT.I_REF_LINE_TRT", "SNP_LINE_TRT.I_LINE_TRT"}});
        // I_REF_TRT points at the procedure the included line comes from.
        addOneToOneNonOwnedMapping(descriptor, "mIncludedKM", OdiProcedure.class, new String[][] {{"SNP_LINE_TRT.I_REF_TRT", "SNP_TRT.I_TRT"}});

        // KLM_IDX stores the temporary index location as "0" for NONE, "1" for ON_SOURCE and "2"
        // for ON_TARGET, with NONE passed as the default.
        descriptor.addMapping(createEnumMapping("temporaryIndexLoc", "SNP_LINE_TRT.KLM_IDX", ComponentKMLine.TemporaryIndexLocation.NONE, new Object[][]{
                {ComponentKMLine.TemporaryIndexLocation.ON_SOURCE,"1"},
                {ComponentKMLine.TemporaryIndexLocation.NONE,"0"},
                {ComponentKMLine.TemporaryIndexLocation.ON_TARGET,"2"}}));

        // component KM line mappings
        addComponentKMLineMappings(descriptor);
        // Runs after every mapping has been added, so it sees the complete descriptor.
        customizeOdiProcedureLine(descriptor);
        return descriptor;
    }
    
    /**
     * Protected so that a subclass can change the line-level mappings without rewriting
     * createClassDescriptor.
     */
    protected void addComponentKMLineMappings(RelationalDescriptor descriptor) {
        
        descriptor.addMapping(createDirectToFieldMapping("logLevel", "SNP_LINE_TRT.LOG_LEV_DET"));           
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_LINE_TRT.SQL_NAME"));           
        descriptor.addMapping(createDirectToFieldMapping("order", "SNP_LINE_TRT.ORD_TRT"));           
        
        // source and dest txn channels
        descriptor.addMapping(createDirectToFieldMapping("src_transactionChannel", "SNP_LINE_TRT.COL_CONNECT_ID"));
        // Transaction channels are plain columns, COL_CONNECT_ID for the source side and
        // DEF_CONNECT_ID for the target side.
        descriptor.addMapping(createDirectToFieldMapping("tgt_transactionChannel", "SNP_LINE_TRT.DEF_CONNECT_ID"));
        
        // source context & expression
        descriptor.addMapping(createOneToOneMapping("src_executionContext", OdiContext.class, false, new String[][] { { "SNP_LINE_TRT.COL_CONTEXT_CODE", "SNP_CONTEXT.CONTEXT_CODE" } }, false, false, null, null));
        // Unlike the context, schema and technology links, the expression links pass true as the
        // third argument.
        descriptor.addMapping(createOneToOneMapping("src_expression", WorkText.class, true, new String[][] { { "SNP_LINE_TRT.COL_I_TXT", "SNP_TXT_HEADER.I_TXT" } }, false, false, null, null));

        // source logical schema and OdiTechnology
        descriptor.addMapping(createOneToOneMapping("src_logicalSchema", OdiLogicalSchema.class, false, new String[][] { { "SNP_LINE_TRT.COL_LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME" } }, false, false, null, null));
        // The technology is joined on its internal name, TECH_INT_NAME, rather than on a numeric
        // id; the same holds for the target side below.
        descriptor.addMapping(createOneToOneMapping("src_technology", OdiTechnology.class, false, new String[][] { { "SNP_LINE_TRT.COL_TECHNO", "SNP_TECHNO.TECH_INT_NAME" } }, false, false, null, null));

        // dest context & expression
        descriptor.addMapping(createOneToOneMapping("tgt_executionContext", OdiContext.class, false, new String[][] { { "SNP_LINE_TRT.DEF_CONTEXT_CODE", "SNP_CONTEXT.CONTEXT_CODE" } }, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("tgt_expression", WorkText.class, true, new String[][] { { "SNP_LINE_TRT.DEF_I_TXT", "SNP_TXT_HEADER.I_TXT" } }, false, false, null, null));

        // dest logical schema and OdiTechnology
        descriptor.addMapping(createOneToOneMapping("tgt_logicalSchema", OdiLogicalSchema.class, false, new String[][] { { "SNP_LINE_TRT.DEF_LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME" } }, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("tgt_technology", OdiTechnology.class, false, new String[][] { { "SNP_LINE_TRT.DEF_TECHNO", "SNP_TECHNO.TECH_INT_NAME" } }, false, false, null, null));

        // source and dest language
        addOneToOneNonOwnedMapping(descriptor, "sourceLanguage", OdiLanguage.class, new String[][] { { "SNP_LINE_TRT.COL_LANGUAGE", "SNP_LANG.LANG_NAME" } });
        addOneToOneNonOwnedMapping(descriptor, "targetLanguage", OdiLanguage.class, new String[][] { { "SNP_LINE_TRT.DEF_LANGUAGE", "SNP_LANG.LANG_NAME" } });
               
        // Variable defs
        descriptor.addMapping(createDirectToFieldMapping("mVariableDefinitionText", "SNP_LINE_TRT.VARIABLE_DEFS"));

        // Type and Main Flow enum mapping
        descriptor.addMapping(createEnumMapping("mLineType", "SNP_LINE_TRT.MAP_TASK_TYPE", IProcedureLine.LineType.EX_UNIT_MAIN, new Object[][]{
            {IProcedureLine.LineType.MAP_BEGIN,"MB"},
            {IProcedureLine.LineType.EX_UNIT_BEGIN,"EB"},
            {IProcedureLine.LineType.EX_UNIT_MAIN,"EM"},
            {IProcedureLine.LineType.EX_UNIT_END,"EE"},
            {IProcedureLine.LineType.MAP_CLEANUP,"MC"},
            {IProcedureLine.LineType.MAP_END,"ME"}}));

        // The execution channel is stored as one letter per channel, for example "J" for JDBC and
        // "O" for OS, with JDBC as the default.
        descriptor.addMapping(createEnumMapping("exeChannel", "SNP_LINE_TRT.EXE_CHANNEL", OdiTechnology.ExecutionChannel.JDBC, new Object[][]{
                                     {OdiTechnology.ExecutionChannel.JDBC,"J"},
                                     {OdiTechnology.ExecutionChannel.OS,"O"},
                                     {OdiTechnology.ExecutionChannel.ODI,"D"},
                                     {OdiTechnology.ExecutionChannel.JMS_QUEUE,"Q"},
                                     {OdiTechnology.ExecutionChannel.JMS_TOPIC,"T"},
                                     {OdiTechnology.ExecutionChannel.JDBC,"J"},
                                     {OdiTechnology.ExecutionChannel.XML_QUEUE,"X"},
                                     {OdiTechnology.ExecutionChannel.XML_TOPIC,"P"},
                                     {OdiTechnology.ExecutionChannel.CONNECTOR,"C"},
                                     {OdiTechnology.ExecutionChannel.BSF,"B"},
                                     {OdiTechnology.ExecutionChannel.AXIS2,"A"},
                                     {OdiTechnology.ExecutionChannel.JAXWS,"W"}}));

        // This reads the same LINE_TYPE column that KMLineClassExtractor uses, so "X" gives XKM
        // here while the row itself stays a base ComponentKMLine.
        descriptor.addMapping(createEnumMapping("mKMLineClassType", "SNP_LINE_TRT.LINE_TYPE", ComponentKMLine.KMLineClassType.XKM, new Object[][]{
                {ComponentKMLine.KMLineClassType.XKM,"X"},
                {ComponentKMLine.KMLineClassType.IKM,"I"},
                {ComponentKMLine.KMLineClassType.LKM,"L"},
                {ComponentKMLine.KMLineClassType.CKM,"C"}}));
        
        // The supported subtypes are kept as raw column text.
        descriptor.addMapping(createDirectToFieldMapping("mSubtypes", "SNP_LINE_TRT.SUPPORTED_SUBTYPES"));

        // The four journalizing and derived-select flags are given bare column names without the
        // SNP_LINE_TRT prefix that the other mappings use.
        descriptor.addMapping(createBooleanMapping("generatedIfJrnTableInInterface", "KIM_JRN_POP"));
        descriptor.addMapping(createBooleanMapping("generatedIfJrnTableInStagingArea", "KIM_JRN"));
        descriptor.addMapping(createBooleanMapping("derivedSelectStatement", "KIM_DRVD_SEL"));
        descriptor.addMapping(createBooleanMapping("generatedIfJrnTableInSourceSet", "KLM_JRN"));
        
    }
    
}
