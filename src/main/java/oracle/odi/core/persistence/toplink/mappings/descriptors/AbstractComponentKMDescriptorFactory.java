/*
 * Builds the EclipseLink descriptor that maps AbstractComponentKM onto the SNP_TRT table as a
 * child of OdiKM in the persistence inheritance hierarchy. createClassDescriptor sets the table,
 * key, parent class, alias and cache check, then passes the descriptor to
 * createComponentKMMappings. That method adds every attribute and relationship mapping through
 * helpers inherited from AbstractClassDescriptorFactory.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiKMTemplateJoin;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.topology.language.OdiLanguage;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class AbstractComponentKMDescriptorFactory extends
		AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor lAbstractComponentKMDescriptor = new RelationalDescriptor();
		lAbstractComponentKMDescriptor.setJavaClass(AbstractComponentKM.class);
		lAbstractComponentKMDescriptor.addTableName("SNP_TRT");
		lAbstractComponentKMDescriptor
				.addPrimaryKeyFieldName("SNP_TRT.I_TRT");

		
		// Setting OdiKM as parent makes this a child descriptor, so the class-indicator setup
		// comes from the OdiKM descriptor and no indicator field is set here.
		lAbstractComponentKMDescriptor.getInheritancePolicy().setParentClass(
				OdiKM.class);
		lAbstractComponentKMDescriptor.setAlias("AbstractComponentKM");
		// With this policy, a does-exist check during a write consults the identity cache instead
		// of querying SNP_TRT, so an object missing from the cache is treated as new.
		lAbstractComponentKMDescriptor.getQueryManager()
				.checkCacheForDoesExist();
		createComponentKMMappings(lAbstractComponentKMDescriptor);
		return lAbstractComponentKMDescriptor;
	}

	/**
	 * Protected, so subclass factories can call or override it; it changes the given descriptor in
	 * place and returns nothing.
	 */
	protected void createComponentKMMappings(RelationalDescriptor descriptor) {

		descriptor.addMapping(createDirectToFieldMapping(
				"mGeneratorDelegateScriptText", "SNP_TRT.DELEGATE_SCRIPT"));
		descriptor.addMapping(createDirectToFieldMapping(
				"mGeneratorDelegateGroovyScriptPath", "SNP_TRT.SCRIPT_PATH"));
		descriptor.addMapping(createDirectToFieldMapping(
				"mVariableDefinitionText", "SNP_TRT.VARIABLE_DEFS"));
		descriptor.addMapping(createDirectToFieldMapping(
				"mGeneratorDelegateStaticClassName", "SNP_TRT.DELEGATE_CLASS"));
		descriptor.addMapping(createDirectToFieldMapping(
				"mExpectedUpstreamASTClassName", "SNP_TRT.EXPECTED_AST_CLASS"));

		descriptor
				.addMapping(createDirectToFieldMapping("mSubtype", "SNP_TRT.SUBTYPE"));
		descriptor.addMapping(createDirectToFieldMapping("mComponentType",
				"SNP_TRT.COMP_TYPE"));
		descriptor.addMapping(createDirectToFieldMapping("mIntegrationType",
				"SNP_TRT.INTG_TYPE"));
		descriptor
				.addMapping(createBooleanMapping("mIsSeeded", "SNP_TRT.IS_SEEDED"));
		descriptor
				.addMapping(createBooleanMapping("mIsHidden", "SNP_TRT.IND_IS_HIDDEN"));
		descriptor.addMapping(createBooleanMapping("mIndExcludeMapBegin",
				"SNP_TRT.IND_EXCLUDE_MAP_BEGIN"));
		descriptor.addMapping(createBooleanMapping("mIndExcludeExUnitBegin",
				"SNP_TRT.IND_EXCLUDE_EX_UNIT_BEGIN"));
		descriptor.addMapping(createBooleanMapping("mIndExcludeExUnitMain",
				"SNP_TRT.IND_EXCLUDE_EX_UNIT_MAIN"));
		descriptor.addMapping(createBooleanMapping("mIndExcludeExUnitEnd",
				"SNP_TRT.IND_EXCLUDE_EX_UNIT_END"));
		descriptor.addMapping(createBooleanMapping("mIndExcludeMapEnd",
				"SNP_TRT.IND_EXCLUDE_MAP_END"));
		descriptor.addMapping(createBooleanMapping("mIndExcludeMapCleanUp",
				"SNP_TRT.IND_EXCLUDE_MAP_CLEANUP"));
		descriptor.addMapping(createBooleanMapping("autoGenerateLoadingTask",
				"SNP_TRT.IND_GENERATE_LOAD"));

		descriptor.addMapping(createDirectToFieldMapping("mKMType",
				"SNP_TRT.TRT_TYPE"));
		// Each pair ties an enum constant to its one-letter PROC_TYPE code: reading "S" yields
		// ProcessingType.SOURCE, and writing TARGET stores "T"; NONE is also passed to the helper
		// on its own.
		descriptor.addMapping(createEnumMapping("mProcessingType",
				"SNP_TRT.PROC_TYPE", IKnowledgeModule.ProcessingType.NONE, new Object[][] {
						{ IKnowledgeModule.ProcessingType.BOTH, "B" },
						{ IKnowledgeModule.ProcessingType.NONE, "N" },
						{ IKnowledgeModule.ProcessingType.SOURCE, "S" },
						{ IKnowledgeModule.ProcessingType.TARGET, "T" } }));

		// Each column has its own code table, so the same letters mean different things: LKM_TYPE
		// "B" reads as TRANSPARENT_BOTH, whereas PROC_TYPE "B" reads as BOTH.
		descriptor
				.addMapping(createEnumMapping(
						"mLKMType",
						"SNP_TRT.LKM_TYPE",
						IKnowledgeModule.LKMType.NONE,
						new Object[][] { { IKnowledgeModule.LKMType.NONE, "N" },
								{ IKnowledgeModule.LKMType.PERSISTENT, "P" },
								{ IKnowledgeModule.LKMType.TRANSPARENT_SOURCE, "S" },
								{ IKnowledgeModule.LKMType.TRANSPARENT_TARGET, "T" },
								{ IKnowledgeModule.LKMType.TRANSPARENT_BOTH, "B" } }));

		descriptor.addMapping(createDirectToFieldMapping(
				"mProducedASTClassName", "SNP_TRT.PROD_AST_TYPE"));

		// Self-join on SNP_TRT: I_BASE_COMP_KM holds the I_TRT key of another row, which is loaded
		// as an OdiProcedure.
		descriptor
				.addMapping(createOneToOneMapping("mBaseComponentKM",
						OdiProcedure.class, false, new String[][] { {
								"SNP_TRT.I_BASE_COMP_KM", "SNP_TRT.I_TRT" } },
						true, false, null, null));

		// Languages are joined by name rather than by numeric key: KM_SRC_LANG must equal the
		// LANG_NAME of the source language row, and KM_LANG plays the same role for targetLanguage
		// below.
		addOneToOneNonOwnedMapping(descriptor, "sourceLanguage",
				OdiLanguage.class, new String[][] { {
						"SNP_TRT.KM_SRC_LANG", "SNP_LANG.LANG_NAME" } });

		addOneToOneNonOwnedMapping(descriptor, "targetLanguage",
				OdiLanguage.class, new String[][] { {
						"SNP_TRT.KM_LANG", "SNP_LANG.LANG_NAME" } });

		// Template joins are the SNP_KM_TEMPLATE_JOIN rows whose I_SNP_TRT foreign key points back
		// at this KM's I_TRT.
		addOneToManyOwnedMapping(
				descriptor,
				"odiKMTemplateJoinList",
				OdiKMTemplateJoin.class,
				new String[][] { { "SNP_KM_TEMPLATE_JOIN.I_SNP_TRT",
						"SNP_TRT.I_TRT" } });
	}

}
