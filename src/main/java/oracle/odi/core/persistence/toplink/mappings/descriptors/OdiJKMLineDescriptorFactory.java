/*
 * Builds the EclipseLink descriptor for OdiJKMLine, one row of SNP_LINE_TRT keyed by I_LINE_TRT
 * and linked to its owning OdiJKM through I_TRT. Most columns come in source and target pairs:
 * COL_ columns feed the src_ attributes and DEF_ columns feed the tgt_ attributes. Each pair holds
 * a context, an expression text, a logical schema, a technology and a transaction channel. Ten
 * boolean mappings cover the KJM_ flag columns, and two enum mappings translate the codes for
 * repeat order and execution channel. customizeOdiProcedureLine receives the descriptor last,
 * after every mapping here is present.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiJKMLine;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiJKMLineDescriptorFactory extends AbstractClassDescriptorFactory {
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(oracle.odi.domain.project.OdiJKMLine.class);
        descriptor.addTableName("SNP_LINE_TRT");
        descriptor.addPrimaryKeyFieldName("SNP_LINE_TRT.I_LINE_TRT");
        // Keeps the 100 most recently used lines softly referenced; the rest of the cache holds
        // them weakly.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiJKMLine");
        descriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("logLevel", "SNP_LINE_TRT.LOG_LEV_DET"));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_LINE_TRT.SQL_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("order", "SNP_LINE_TRT.ORD_TRT"));
        descriptor.addMapping(createDirectToFieldMapping("src_transactionChannel", "SNP_LINE_TRT.COL_CONNECT_ID"));
        descriptor.addMapping(createDirectToFieldMapping("tgt_transactionChannel", "SNP_LINE_TRT.DEF_CONNECT_ID"));
        // procedure is the back reference to the owning OdiJKM, joined on I_TRT, the same column
        // the JKM's lines collection uses from the other side.
        descriptor.addMapping(createOneToOneMapping("procedure", oracle.odi.domain.project.OdiJKM.class, false, new String[][] { { "SNP_LINE_TRT.I_TRT", "SNP_TRT.I_TRT"} }, false, false, (String[][])null, null));
        // Contexts are joined by CONTEXT_CODE and logical schemas by LSCHEMA_NAME rather than by
        // an I_ id column, so these columns hold codes and names.
        descriptor.addMapping(createOneToOneMapping("src_executionContext", oracle.odi.domain.topology.OdiContext.class, false, new String[][] { { "SNP_LINE_TRT.COL_CONTEXT_CODE", "SNP_CONTEXT.CONTEXT_CODE"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("src_expression", oracle.odi.domain.texts.WorkText.class, true, new String[][] { { "SNP_LINE_TRT.COL_I_TXT", "SNP_TXT_HEADER.I_TXT"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("src_logicalSchema", oracle.odi.domain.topology.OdiLogicalSchema.class, false, new String[][] { { "SNP_LINE_TRT.COL_LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME"} }, false, false, (String[][])null, null));
        // Technologies are joined on SNP_TECHNO.TECH_INT_NAME, so COL_TECHNO and DEF_TECHNO hold
        // the technology's internal name rather than the I_TECHNO key that SNP_INDEX_TYPE joins
        // on.
        descriptor.addMapping(createOneToOneMapping("src_technology", oracle.odi.domain.topology.OdiTechnology.class, false, new String[][] { { "SNP_LINE_TRT.COL_TECHNO", "SNP_TECHNO.TECH_INT_NAME"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("tgt_executionContext", oracle.odi.domain.topology.OdiContext.class, false, new String[][] { { "SNP_LINE_TRT.DEF_CONTEXT_CODE", "SNP_CONTEXT.CONTEXT_CODE"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("tgt_expression", oracle.odi.domain.texts.WorkText.class, true, new String[][] { { "SNP_LINE_TRT.DEF_I_TXT", "SNP_TXT_HEADER.I_TXT"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("tgt_logicalSchema", oracle.odi.domain.topology.OdiLogicalSchema.class, false, new String[][] { { "SNP_LINE_TRT.DEF_LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("tgt_technology", oracle.odi.domain.topology.OdiTechnology.class, false, new String[][] { { "SNP_LINE_TRT.DEF_TECHNO", "SNP_TECHNO.TECH_INT_NAME"} }, false, false, (String[][])null, null));
        // The ten KJM_ flag columns are given without the SNP_LINE_TRT prefix, unlike the direct
        // and enum mappings.
        descriptor.addMapping(createBooleanMapping("startModelJournal", "KJM_SET_INSTALL"));
        descriptor.addMapping(createBooleanMapping("startTableJournal", "KJM_CREATE"));
        descriptor.addMapping(createBooleanMapping("dropModelJournal", "KJM_SET_UNINSTALL"));
        descriptor.addMapping(createBooleanMapping("dropTableJournal", "KJM_DROP"));
        descriptor.addMapping(createBooleanMapping("extendWindow", "KJM_EXTEND"));
        descriptor.addMapping(createBooleanMapping("lockSubscriber", "KJM_LOCK"));
        descriptor.addMapping(createBooleanMapping("unlockSubscriber", "KJM_UNLOCK"));
        descriptor.addMapping(createBooleanMapping("purgeJournal", "KJM_PURGE"));
        descriptor.addMapping(createBooleanMapping("subscribe", "KJM_SUBSCRIBE"));
        descriptor.addMapping(createBooleanMapping("unsubscribe", "KJM_UNSUBSCRIBE"));

        // RepeatOrder is stored in KJM_TABLE_ORDER as one character: NONE as the digit 0,
        // DESCENDING as D and ASCENDING as A. NONE is also the default argument.
        Object[][] conv1 = new Object[3][];
        conv1[0] = new Object[] { OdiJKMLine.RepeatOrder.NONE, "0" };
        conv1[1] = new Object[] { OdiJKMLine.RepeatOrder.DESCENDING, "D" };
        conv1[2] = new Object[] { OdiJKMLine.RepeatOrder.ASCENDING, "A" };
        descriptor.addMapping(createEnumMapping("repeatOrder", "KJM_TABLE_ORDER", OdiJKMLine.RepeatOrder.NONE, conv1));

        // Each execution channel is paired with its one-letter code in EXE_CHANNEL, for example
        // JMS_QUEUE with Q and JAXWS with W. JDBC, coded J, is passed as the default argument.
        Object[][] conv2 = new Object[12][];
        conv2[0] = new Object[] { OdiTechnology.ExecutionChannel.JDBC, "J" };
        conv2[1] = new Object[] { OdiTechnology.ExecutionChannel.OS, "O" };
        conv2[2] = new Object[] { OdiTechnology.ExecutionChannel.ODI, "D" };
        conv2[3] = new Object[] { OdiTechnology.ExecutionChannel.JMS_QUEUE, "Q" };
        conv2[4] = new Object[] { OdiTechnology.ExecutionChannel.JMS_TOPIC, "T" };
        conv2[5] = new Object[] { OdiTechnology.ExecutionChannel.JDBC, "J" };
        conv2[6] = new Object[] { OdiTechnology.ExecutionChannel.XML_QUEUE, "X" };
        conv2[7] = new Object[] { OdiTechnology.ExecutionChannel.XML_TOPIC, "P" };
        conv2[8] = new Object[] { OdiTechnology.ExecutionChannel.CONNECTOR, "C" };
        conv2[9] = new Object[] { OdiTechnology.ExecutionChannel.BSF, "B" };
        conv2[10] = new Object[] { OdiTechnology.ExecutionChannel.AXIS2, "A" };
        conv2[11] = new Object[] { OdiTechnology.ExecutionChannel.JAXWS, "W" };
        descriptor.addMapping(createEnumMapping("exeChannel", "SNP_LINE_TRT.EXE_CHANNEL", OdiTechnology.ExecutionChannel.JDBC, conv2));

        // Called after all the mappings above are added, so the inherited customization works on
        // the complete descriptor.
        customizeOdiProcedureLine(descriptor);

        return descriptor;
    }
}
