/*
 * Builds the EclipseLink descriptor that maps AbstractOdiCondition and its subclasses onto
 * SNP_COND. It picks each row's concrete class through a method call, caches recently used
 * instances and attaches change handlers. It then maps the columns and the links to the data
 * store, the model and the SQL text.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.model.AbstractOdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class AbstractOdiConditionDescriptorFactory extends
		AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor lDescriptor = new RelationalDescriptor();
		lDescriptor.setJavaClass(AbstractOdiCondition.class);
		lDescriptor.addTableName("SNP_COND");
		lDescriptor.addPrimaryKeyFieldName("SNP_COND.I_COND");
		// No indicator column is used here: for each row, EclipseLink calls the static
		// getClassFromRecord on AbstractOdiCondition to decide which subclass to build.
		lDescriptor.getInheritancePolicy().setClassExtractionMethodName(
				"getClassFromRecord");
		// Up to 100 recently used conditions are held by soft references; others stay cached only
		// through weak references while the application still holds them.
		lDescriptor.useSoftCacheWeakIdentityMap();
		lDescriptor.setIdentityMapSize(100);
		lDescriptor.setAlias("AbstractOdiCondition");
		lDescriptor.setProperty("hasIndChange", true);
		// The value names the dataStore attribute mapped below; these descriptor properties are
		// for other code that reads the descriptor.
		lDescriptor.setProperty("parentName", "dataStore");
		lDescriptor.getQueryManager().checkCacheForDoesExist();
		lDescriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
		lDescriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
		addFirstClassMappings(lDescriptor);
		lDescriptor.addMapping(createDirectToFieldMapping("id",
				"SNP_COND.I_COND"));
		lDescriptor.addMapping(createDirectToFieldMapping("name",
				"SNP_COND.COND_NAME"));
		lDescriptor.addMapping(createDirectToFieldMapping("conditionType",
				"SNP_COND.COND_TYPE"));

		addOneToOneNonOwnedMapping(lDescriptor, "dataStore", OdiDataStore.class,
				new String[][] { { "SNP_COND.I_TABLE", "SNP_TABLE.I_TABLE" } });

		addOneToOneNonOwnedMapping(
				lDescriptor,
				"model",
				OdiModel.class,
				new String[][] { { "SNP_COND.I_MOD", "SNP_MODEL.I_MOD" } });
		
		addOneToOneOwnedMapping(lDescriptor, "sqlText", WorkText.class,
				new String[][] { { "SNP_COND.I_TXT_COND_SQL",
						"SNP_TXT_HEADER.I_TXT", } });

		// These three columns are given without a table prefix; SNP_COND is the only table of this
		// descriptor.
		lDescriptor.addMapping(createBooleanMapping("staticCheckEnabled",
				"CHECK_STAT"));
		lDescriptor.addMapping(createBooleanMapping("flowCheckEnabled",
				"CHECK_FLOW"));
		lDescriptor.addMapping(createBooleanMapping("active", "IND_ACTIVE"));
		
		return lDescriptor;
	}
}
