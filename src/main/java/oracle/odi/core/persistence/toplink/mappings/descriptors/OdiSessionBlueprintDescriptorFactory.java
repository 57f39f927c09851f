/*
 * Builds the EclipseLink relational descriptor that maps OdiSessionBlueprint objects to rows of
 * SNP_SB, keyed by SB_NO. createClassDescriptor first sets the table, key, caching and an event
 * listener. It then adds plain column mappings, an inline scenario tag, a link to a description
 * text, and three child collections joined back through SB_NO, followed by enum mappings for
 * cecSessBehavior and restartType. The sequence and step factories map the reverse side of two of
 * those collections, so their join columns must keep matching SNP_SB.SB_NO.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.SessionBlueprintDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.runtime.common.CecBehavior;
import oracle.odi.domain.runtime.common.SessionRestartType;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintSequence;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;
import oracle.odi.domain.texts.ExpText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSessionBlueprintDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiSessionBlueprint.class);
    descriptor.addTableName("SNP_SB");
    descriptor.addPrimaryKeyFieldName("SNP_SB.SB_NO");
    // Cached blueprints are held through weak references, with a soft subcache that keeps up to
    // the 100 most recently used ones (the size set on the next line) from being collected.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiSessionBlueprint");
    // Existence checks are answered from the cache alone, so a blueprint not found in the cache is
    // treated as new and SNP_SB is not queried.
    descriptor.getQueryManager().checkCacheForDoesExist();

    // The listener receives this descriptor's persistence events for every OdiSessionBlueprint
    // instance.
    descriptor.getDescriptorEventManager().addListener(new SessionBlueprintDeletionHandler());

    addFirstClassMappings(descriptor);

    // SB_NO is both the primary key and the column that every child collection below joins on, so
    // this attribute must stay in step with the key.
    descriptor.addMapping(createDirectToFieldMapping("sessionBlueprintId", "SNP_SB.SB_NO"));
    descriptor.addMapping(createDirectToFieldMapping("sourceScenarioId", "SNP_SB.SCEN_NO"));
    descriptor.addMapping(createDirectToFieldMapping("sourceScenarioSnapshotNumber", "SNP_SB.SCEN_SNAPSHOT_NO"));
    descriptor.addMapping(createDirectToFieldMapping("sourcePackageId", "SNP_SB.I_PACKAGE"));
    descriptor.addMapping(createDirectToFieldMapping("sourceInterfaceId", "SNP_SB.I_POP"));
    descriptor.addMapping(createDirectToFieldMapping("sourceProcedureId", "SNP_SB.I_TRT"));
    descriptor.addMapping(createDirectToFieldMapping("sourceVariableId", "SNP_SB.I_VAR"));
    descriptor.addMapping(createDirectToFieldMapping("mappingId", "SNP_SB.I_MAPPING"));
    descriptor.addMapping(createDirectToFieldMapping("deploySpecId", "SNP_SB.I_DEPLOY_SPEC"));
    descriptor.addMapping(createDirectToFieldMapping("script", "SNP_SB.SCRIPT"));

    // The tag is not stored in a table of its own: SCEN_NAME and SCEN_VERSION from the same SNP_SB
    // row fill its name and version.
    descriptor.addMapping(
      createAggregateObjectMapping(
        "sourceScenarioTag",
        Tag.class,
        true,
        new String[][] { 
          { "SNP_SB.SCEN_NAME", "name->DIRECT" }, 
          { "SNP_SB.SCEN_VERSION", "version->DIRECT" } }));

    // The description text is a separate row in SNP_EXP_TXT_HEADER, found by matching
    // SNP_SB.I_TXT_SCEN to that row's I_TXT.
    descriptor.addMapping(
      createOneToOneMapping(
        "description",
        ExpText.class,
        true,
        new String[][] { 
          { "SNP_SB.I_TXT_SCEN", "SNP_EXP_TXT_HEADER.I_TXT" } },
        false,
        false,
        (String[][]) null,
        null));

    // Each of the three collections loads the rows of its own table whose SB_NO equals this
    // blueprint's SB_NO, and holds them in an OdiIndirectList.
    descriptor.addMapping(
      createOneToManyMapping(
        "sessionBlueprintSequences",
        OdiSessionBlueprintSequence.class,
        true,
        true,
        OdiIndirectList.class,
        new String[][] { 
          { "SNP_SEQ_SB.SB_NO", "SNP_SB.SB_NO" } },
        null,
        false));

    descriptor.addMapping(
      createOneToManyMapping(
        "sessionBlueprintVariables",
        OdiSessionBlueprintVariable.class,
        true,
        true,
        OdiIndirectList.class,
        new String[][] { 
          { "SNP_VAR_SB.SB_NO", "SNP_SB.SB_NO" } },
        null,
        false));

    descriptor.addMapping(
      createOneToManyMapping(
        "sessionBlueprintSteps",
        OdiSessionBlueprintStep.class,
        true,
        true,
        OdiIndirectList.class,
        new String[][] { 
          { "SNP_SB_STEP.SB_NO", "SNP_SB.SB_NO" } },
        null,
        false));
    descriptor.addMapping(createDirectToFieldMapping("maxCecSess", "SNP_SB.MAX_CEC_SESS"));
    // A null CEC_SESS_BEHAVIOR and the ERROR code both read back as ERROR, and ERROR is also the
    // default passed here, so a row with no value behaves like an explicit ERROR setting.
    descriptor.addMapping(
      createEnumMapping(
        "cecSessBehavior",
        "CEC_SESS_BEHAVIOR",
        CecBehavior.ERROR,
        new Object[][] { 
          { CecBehavior.ERROR, null }, 
          { CecBehavior.ERROR, CecBehavior.ERROR.toCode() }, 
          { CecBehavior.WAIT, CecBehavior.WAIT.toCode() } }));

    descriptor.addMapping(createDirectToFieldMapping("cecSessPollIntv", "SNP_SB.CEC_SESS_POLL_INTV"));
    // Unlike cecSessBehavior, this mapping passes null as its default, and its table has no entry
    // for a null code.
    descriptor.addMapping(
      createEnumMapping(
        "restartType",
        "RESTART_TYPE",
        null,
        new Object[][] { 
          { SessionRestartType.RUN_NEW_SESSION, "RN" }, 
          { SessionRestartType.RUN_FROM_TASK, "RT" }, 
          { SessionRestartType.RUN_FROM_STEP, "RS" } }));
    return descriptor;
  }
}
