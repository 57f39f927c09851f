/*
 * Builds the EclipseLink descriptor that maps OdiPackage objects onto rows of SNP_PACKAGE, keyed
 * by I_PACKAGE. createClassDescriptor first sets identity, caching and alias, then wires event
 * handling, and then adds the mappings. Those are plain columns, an owned description text, the
 * parent folder, three links to other packages, the owned steps collection and flex-field
 * overrides. Nothing is registered with a session here; the caller receives the finished
 * descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.PackageInsertUpdateHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiPackageDescriptorFactory extends AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor rd = new RelationalDescriptor();
		rd.setJavaClass(OdiPackage.class);

		rd.addTableName("SNP_PACKAGE");
		rd.addPrimaryKeyFieldName("SNP_PACKAGE"
				+ ".I_PACKAGE");

		// The soft-cache weak identity map holds up to 100 recently used packages through soft
		// references and the rest weakly, so cached packages can be reclaimed when memory runs
		// short.
		rd.useSoftCacheWeakIdentityMap();
		rd.setIdentityMapSize(100);
		rd.setAlias("OdiPackage");

		rd.setProperty("hasIndChange", true);
		// The value parentFolder matches the attribute name of the folder mapping added below, so
		// the two must be renamed together.
		rd.setProperty("parentName",
		"parentFolder");
		// Existence checks consult the identity map instead of querying SNP_PACKAGE.
		rd.getQueryManager().checkCacheForDoesExist();
		// Both selectors name the same method, which EclipseLink invokes on the package object
		// itself, so the same logic runs before an insert and before an update.
		rd.getDescriptorEventManager().setPreInsertSelector("handlePreInsertUpdate");
		rd.getDescriptorEventManager().setPreUpdateSelector("handlePreInsertUpdate");

		rd.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
		rd.getDescriptorEventManager().addListener(new PackageInsertUpdateHandler());
		rd.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
		rd.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

		// first level mappings
		addFirstClassMappings(rd);

		rd.addMapping(createDirectToFieldMapping("name", "SNP_PACKAGE"
				+ ".PACK_NAME"));
		// The primary key column I_PACKAGE is also mapped to packageId, so the attribute always
		// reads the key value.
		rd.addMapping(createDirectToFieldMapping("packageId", "SNP_PACKAGE"
				+ ".I_PACKAGE"));

		addOneToOneOwnedMapping(rd,
				"description",
				WorkText.class,
				new String[][]{
						{"SNP_PACKAGE" + ".I_TXT_PACK","SNP_TXT_HEADER"+".I_TXT"}
				});

		addOneToOneNonOwnedMapping(rd,
				"parentFolder",
				OdiFolder.class,
				new String[][] {
						{"SNP_PACKAGE" + ".I_FOLDER", "SNP_FOLDER" + ".I_FOLDER"}
				});

		// Each of the three shortcut mappings joins a column of SNP_PACKAGE back to I_PACKAGE of
		// the same table, so each one points at another package row.
		addOneToOneNonOwnedMapping(rd,
				"shortcutBase",
				OdiPackage.class,
				new String[][] {
						{"SNP_PACKAGE" + ".I_SC_BASE_PACKAGE",
						"SNP_PACKAGE" + ".I_PACKAGE"}
				});

		addOneToOneNonOwnedMapping(rd,
				"shortcutOrig",
				OdiPackage.class,
				new String[][] {
						{"SNP_PACKAGE" + ".I_SC_ORIG_PACKAGE",
						"SNP_PACKAGE" + ".I_PACKAGE"}
				});

		addOneToOneNonOwnedMapping(rd,
				"shortcutReference",
				OdiPackage.class,
				new String[][] {
						{"SNP_PACKAGE" + ".I_SC_PACKAGE",
						"SNP_PACKAGE" + ".I_PACKAGE"}
				});

		// Steps are the SNP_STEP rows whose I_PACKAGE equals this package's key.
		addOneToManyOwnedMapping(rd,
				"steps",
				Step.class,
				new String[][] {
						{"SNP_STEP" + ".I_PACKAGE","SNP_PACKAGE" + ".I_PACKAGE"}
				});

		addWorkOverridenFlexFieldValuesMapping(rd, "overridenFlexFieldValues");

		rd.addMapping(createDirectToFieldMapping("shortcutOrigTag", "SNP_PACKAGE"
				+ ".SC_ORIG_PACKAGE_TAG"));

		return rd;

	}
}
