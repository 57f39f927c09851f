/*
 * Maps each OdiUserProcedureLine onto an SNP_LINE_TRT row: scalar settings, a back-reference to
 * its procedure, parallel source and target settings, a breakpoint, and two enums stored as short
 * codes. Every src_ attribute uses a COL_ column and every tgt_ attribute the matching DEF_
 * column, so a new side-specific setting should follow that pairing. Once all mappings are in
 * place, customizeOdiProcedureLine receives the descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.adapter.project.IProcedureLine.LineType;
import oracle.odi.domain.project.OdiDesigntimeBreakpoint;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiUserProcedureLine;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiUserProcedureLineDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiUserProcedureLine.class);
        descriptor.addTableName("SNP_LINE_TRT");
        descriptor.addPrimaryKeyFieldName("SNP_LINE_TRT.I_LINE_TRT");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiUserProcedureLine");
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        // Mappings
        addSecondClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("logLevel", "SNP_LINE_TRT.LOG_LEV_DET"));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_LINE_TRT.SQL_NAME"));
        // ORD_TRT holds the line's position within its procedure.
        descriptor.addMapping(createDirectToFieldMapping("order", "SNP_LINE_TRT.ORD_TRT"));
        descriptor.addMapping(createDirectToFieldMapping("src_transactionChannel", "SNP_LINE_TRT.COL_CONNECT_ID"));
        descriptor.addMapping(createDirectToFieldMapping("tgt_transactionChannel", "SNP_LINE_TRT.DEF_CONNECT_ID"));
        
        // This is the same column pair as the lines list in OdiUserProcedureDescriptorFactory,
        // seen from the child side.
        descriptor.addMapping(createOneToOneMapping("procedure", OdiUserProcedure.class, false, new String[][]{{"SNP_LINE_TRT.I_TRT", "SNP_TRT.I_TRT"}}, false, false, null, null));
        // Context, logical schema and technology join on codes and names (CONTEXT_CODE,
        // LSCHEMA_NAME, TECH_INT_NAME), not numeric ids. The line row therefore stores the
        // referenced object's code, and changing that code on the target no longer matches this
        // line.
        descriptor.addMapping(createOneToOneMapping("src_executionContext", OdiContext.class, false, new String[][]{{"SNP_LINE_TRT.COL_CONTEXT_CODE", "SNP_CONTEXT.CONTEXT_CODE"}}, false, false, null, null));
        // The source and target expressions each link to their own SNP_TXT_HEADER row, through
        // COL_I_TXT and DEF_I_TXT.
        descriptor.addMapping(createOneToOneMapping("src_expression", WorkText.class, true, new String[][]{{"SNP_LINE_TRT.COL_I_TXT", "SNP_TXT_HEADER.I_TXT"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("src_logicalSchema", OdiLogicalSchema.class, false, new String[][]{{"SNP_LINE_TRT.COL_LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("src_technology", OdiTechnology.class, false, new String[][]{{"SNP_LINE_TRT.COL_TECHNO", "SNP_TECHNO.TECH_INT_NAME"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("tgt_executionContext", OdiContext.class, false, new String[][]{{"SNP_LINE_TRT.DEF_CONTEXT_CODE", "SNP_CONTEXT.CONTEXT_CODE"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("tgt_expression", WorkText.class, true, new String[][]{{"SNP_LINE_TRT.DEF_I_TXT", "SNP_TXT_HEADER.I_TXT"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("tgt_logicalSchema", OdiLogicalSchema.class, false, new String[][]{{"SNP_LINE_TRT.DEF_LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("tgt_technology", OdiTechnology.class, false, new String[][]{{"SNP_LINE_TRT.DEF_TECHNO", "SNP_TECHNO.TECH_INT_NAME"}}, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("breakpoint", OdiDesigntimeBreakpoint.class, true, new String[][]{{"SNP_LINE_TRT.BRP_ID", "SNP_DT_BRP.BRP_ID"}}, false, false, null, "userProcedureLine"));
        // Each line type is stored as a two-letter code, for example MAP_BEGIN as "MB",
        // EX_UNIT_END as "EE" and MAP_CLEANUP as "MC".
        descriptor.addMapping(createEnumMapping("mLineType", "SNP_LINE_TRT.MAP_TASK_TYPE", LineType.EX_UNIT_MAIN, new Object[][]{{LineType.MAP_BEGIN, "MB"}, {LineType.EX_UNIT_BEGIN, "EB"}, {LineType.EX_UNIT_MAIN, "EM"}, {LineType.EX_UNIT_END, "EE"}, {LineType.MAP_CLEANUP, "MC"}, {LineType.MAP_END, "ME"}}));
        // Execution channels are stored as one-letter codes, for example OS as "O", ODI as "D" and
        // JMS_TOPIC as "T".
        descriptor.addMapping(createEnumMapping("exeChannel", "SNP_LINE_TRT.EXE_CHANNEL", OdiTechnology.ExecutionChannel.JDBC, new Object[][]{{OdiTechnology.ExecutionChannel.JDBC, "J"}, {OdiTechnology.ExecutionChannel.OS, "O" }, {OdiTechnology.ExecutionChannel.ODI, "D"}, {OdiTechnology.ExecutionChannel.JMS_QUEUE, "Q"}, {OdiTechnology.ExecutionChannel.JMS_TOPIC, "T"},
                {OdiTechnology.ExecutionChannel.JDBC, "J"}, {OdiTechnology.ExecutionChannel.XML_QUEUE, "X"}, {OdiTechnology.ExecutionChannel.XML_TOPIC, "P"},
                { OdiTechnology.ExecutionChannel.CONNECTOR, "C"}, {OdiTechnology.ExecutionChannel.BSF, "B"},{OdiTechnology.ExecutionChannel.AXIS2, "A"},{OdiTechnology.ExecutionChannel.JAXWS, "W"}}));
        
        // This call comes after every mapping above has been added, so it sees the complete set.
        customizeOdiProcedureLine(descriptor);
        return descriptor;
    }
}
