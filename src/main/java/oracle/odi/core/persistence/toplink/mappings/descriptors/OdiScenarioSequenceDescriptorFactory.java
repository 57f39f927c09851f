/*
 * Builds the EclipseLink relational descriptor that maps OdiScenarioSequence objects to
 * SNP_SEQ_SCEN rows. Each row is keyed by scenario number and sequence name. Plain columns carry
 * the sequence's table, column, schema, increment and limits. A back-reference points to the
 * scenario, and IND_STD is decoded into a SequenceType.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioSequence;
import oracle.odi.domain.runtime.sequence.SequenceType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * This class is a descriptor factory for the OdiScenarioSequence domain class.
 */
public class OdiScenarioSequenceDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * Creates the {@link ClassDescriptor} for {@link OdiScenarioSequence} domain class.
     * @return {@link ClassDescriptor}.
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiScenarioSequence.class);

        descriptor.addTableName("SNP_SEQ_SCEN");
        // The composite key means a sequence is identified by its scenario and its name together;
        // sequence "S1" of scenario 42 is the row (42, "S1").
        descriptor.addPrimaryKeyFieldName("SNP_SEQ_SCEN.SCEN_NO");
        descriptor.addPrimaryKeyFieldName("SNP_SEQ_SCEN.SEQ_NAME");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("OdiScenarioSequence");
        descriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(descriptor);

        descriptor.addMapping(this.createDirectToFieldMapping("columnName",
                                                              "SNP_SEQ_SCEN.SPC_COL"));

        descriptor.addMapping(this.createDirectToFieldMapping("incrementValue",
                                                              "SNP_SEQ_SCEN.INCR"));

        descriptor.addMapping(this.createDirectToFieldMapping("logicalSchemaName",
                                                              "SNP_SEQ_SCEN.LSCHEMA_NAME"));

        // name is mapped to SEQ_NAME, the second key column, so changing it changes the sequence's
        // identity.
        descriptor.addMapping(this.createDirectToFieldMapping("name",
                                                              "SNP_SEQ_SCEN.SEQ_NAME"));

        descriptor.addMapping(this.createDirectToFieldMapping("nativeSequenceName",
                                                              "SNP_SEQ_SCEN.DB_SEQ_NAME"));

        descriptor.addMapping(this.createDirectToFieldMapping("rowFilter",
                                                              "SNP_SEQ_SCEN.SPC_WHERE_TXT"));

        descriptor.addMapping(this.createDirectToFieldMapping("tableName",
                                                              "SNP_SEQ_SCEN.SPC_TAB"));

        descriptor.addMapping(this.createDirectToFieldMapping("maxValue",
                        "SNP_SEQ_SCEN.STD_MAX"));
       
       // The back-reference reuses the SCEN_NO pair from the scenario's scenarioSequences list,
       // with the third flag set to true (labelled read-only inline).
       descriptor.addMapping(this.createOneToOneMapping("scenario", OdiScenario.class, 
                                 false, //isPrivateOwned 
                                 new String[][] { { 
                                         "SNP_SEQ_SCEN.SCEN_NO",
                                         "SNP_SCEN.SCEN_NO" } },                      
                 true, //isReadonly
                 false, //isForeignKeyOwned
                 (String[][])null, null));
                   
       // IND_STD pairs "2" with NATIVE, "0" with SPECIFIC and "1" with STANDARD. The table has no
       // null entry, and STANDARD is passed as the third argument.
       descriptor.addMapping(this.createEnumMapping("type",
                     "IND_STD",
                     SequenceType.STANDARD,
                     new Object[][] {
                             {SequenceType.NATIVE, "2"},
                             {SequenceType.SPECIFIC, "0"}, 
                             {SequenceType.STANDARD, "1"}, }));

       return descriptor;
    }
}
