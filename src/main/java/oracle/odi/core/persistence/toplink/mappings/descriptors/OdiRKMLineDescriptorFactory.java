/*
 * Maps each RKM line to an SNP_LINE_TRT row keyed by I_LINE_TRT. A line has a source side stored
 * in COL_ columns and a target side stored in DEF_ columns. Each side has its own execution
 * context, logical schema, technology, expression text and connection id, and the line also holds
 * a back link to its owning OdiRKM through I_TRT. After all mappings are added,
 * customizeOdiProcedureLine receives the finished descriptor for further setup.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiRKMLine;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiRKMLineDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  public OdiRKMLineDescriptorFactory() {}
  
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    

    descriptor.setJavaClass(OdiRKMLine.class);
    

    descriptor.addTableName("SNP_LINE_TRT");
    

    descriptor.addPrimaryKeyFieldName("SNP_LINE_TRT.I_LINE_TRT");
    

    // Uses a weak identity map with a soft subcache that keeps up to 100 recently used lines.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    

    descriptor.setAlias("OdiRKMLine");
    

    descriptor.getQueryManager().checkCacheForDoesExist();
    

    // Lines take the second-class mapping set, whereas the project and reference descriptors use
    // the first-class set.
    addSecondClassMappings(descriptor);
    

    descriptor.addMapping(createDirectToFieldMapping("logLevel", "SNP_LINE_TRT.LOG_LEV_DET"));
    descriptor.addMapping(createDirectToFieldMapping("name", "SNP_LINE_TRT.SQL_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("order", "SNP_LINE_TRT.ORD_TRT"));
    // Both transaction channels are stored as plain connection id values, not as mapped objects.
    descriptor.addMapping(createDirectToFieldMapping("src_transactionChannel", "SNP_LINE_TRT.COL_CONNECT_ID"));
    descriptor.addMapping(createDirectToFieldMapping("tgt_transactionChannel", "SNP_LINE_TRT.DEF_CONNECT_ID"));
    

    // procedure is the reverse side of the lines collection in the RKM descriptor, since both join
    // SNP_LINE_TRT.I_TRT to SNP_TRT.I_TRT.
    descriptor.addMapping(createOneToOneMapping("procedure", OdiRKM.class, false, new String[][] { { "SNP_LINE_TRT.I_TRT", "SNP_TRT.I_TRT" } }, false, false, (String[][]) null, null));
    

    // Contexts, logical schemas and technologies are joined on code and name columns:
    // CONTEXT_CODE, LSCHEMA_NAME and TECH_INT_NAME.
    descriptor.addMapping(createOneToOneMapping("src_executionContext", OdiContext.class, false, new String[][] { { "SNP_LINE_TRT.COL_CONTEXT_CODE", "SNP_CONTEXT.CONTEXT_CODE" } }, false, false, (String[][]) null, null));
    

    // The two expression texts are the only one-to-one mappings in this descriptor that pass true
    // as the third argument.
    descriptor.addMapping(createOneToOneMapping("src_expression", WorkText.class, true, new String[][] { { "SNP_LINE_TRT.COL_I_TXT", "SNP_TXT_HEADER.I_TXT" } }, false, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("src_logicalSchema", OdiLogicalSchema.class, false, new String[][] { { "SNP_LINE_TRT.COL_LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME" } }, false, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("src_technology", OdiTechnology.class, false, new String[][] { { "SNP_LINE_TRT.COL_TECHNO", "SNP_TECHNO.TECH_INT_NAME" } }, false, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("tgt_executionContext", OdiContext.class, false, new String[][] { { "SNP_LINE_TRT.DEF_CONTEXT_CODE", "SNP_CONTEXT.CONTEXT_CODE" } }, false, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("tgt_expression", WorkText.class, true, new String[][] { { "SNP_LINE_TRT.DEF_I_TXT", "SNP_TXT_HEADER.I_TXT" } }, false, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("tgt_logicalSchema", OdiLogicalSchema.class, false, new String[][] { { "SNP_LINE_TRT.DEF_LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME" } }, false, false, (String[][]) null, null));
    

    descriptor.addMapping(createOneToOneMapping("tgt_technology", OdiTechnology.class, false, new String[][] { { "SNP_LINE_TRT.DEF_TECHNO", "SNP_TECHNO.TECH_INT_NAME" } }, false, false, (String[][]) null, null));
    

    // EXE_CHANNEL holds a one-letter code per channel. For example, a stored "Q" reads as
    // JMS_QUEUE and JAXWS is written as "W", and JDBC is passed as the third argument.
    descriptor.addMapping(createEnumMapping("exeChannel", "SNP_LINE_TRT.EXE_CHANNEL", OdiTechnology.ExecutionChannel.JDBC, new Object[][] { { OdiTechnology.ExecutionChannel.JDBC, "J" }, { OdiTechnology.ExecutionChannel.OS, "O" }, { OdiTechnology.ExecutionChannel.ODI, "D" }, { OdiTechnology.ExecutionChannel.JMS_QUEUE, "Q" }, { OdiTechnology.ExecutionChannel.JMS_TOPIC, "T" }, { OdiTechnology.ExecutionChannel.JDBC, "J" }, { OdiTechnology.ExecutionChannel.XML_QUEUE, "X" }, { OdiTechnology.ExecutionChannel.XML_TOPIC, "P" }, { OdiTechnology.ExecutionChannel.CONNECTOR, "C" }, { OdiTechnology.ExecutionChannel.BSF, "B" }, { OdiTechnology.ExecutionChannel.AXIS2, "A" }, { OdiTechnology.ExecutionChannel.JAXWS, "W" } }));
    

    // Runs last so it sees every mapping added above.
    customizeOdiProcedureLine(descriptor);
    
    return descriptor;
  }
}
