/*
 * Holds one shared list of DwgObject bridges and finds the bridge for a given ODI entity class.
 * getInstance creates the single registry on first use, and its constructor fills the list through
 * init. getDwgObjectBridge scans that list in registration order and returns the first bridge
 * whose supports method accepts the class. getDwgObjectBridges hands out the same bridges as a new
 * array. Nothing is added after construction, so lookups always see the set registered in init.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import java.util.ArrayList;
import java.util.Collection;

public class DwgObjectBridgeRegistry implements IDwgObjectBridgeRegistry {

	/**
	 * All known bridges.
	 */
	private Collection<IDwgObjectBridge> mBridges = new ArrayList<IDwgObjectBridge>(
			50);

	/**
	 * Created lazily by getInstance; it stays null until the first call.
	 */
	private static DwgObjectBridgeRegistry sSingleton;

	/**
	 * The first call builds the registry and runs init. Every later call returns that same
	 * instance with the same bridge list.
	 */
	public static DwgObjectBridgeRegistry getInstance() {
		if (sSingleton == null) {
			sSingleton = new DwgObjectBridgeRegistry();
		}
		return sSingleton;
	}

	/**
	 * Private, so the only way to obtain a registry is getInstance. init runs here, so the list is
	 * complete before the instance is returned.
	 */
	private DwgObjectBridgeRegistry() {
		init();
	}

	/**
	 * Loops over all bridges till the first is found that supports the given
	 * entity class (calls {@link IDwgObjectBridge#supports(Class)} on each
	 * instance).
	 */
	@Override
	public IDwgObjectBridge getDwgObjectBridge(Class pEntityClass) {
		// The order of the init calls decides which bridge wins when several would accept the
		// class. The bridges built on AbstractDwgObjectBridge compare the class with equals, so
		// only the exact entity class matches, not a subclass or supertype.
		for (IDwgObjectBridge b : mBridges) {
			if (b.supports(pEntityClass)) {
				return b;
			}
		}
		// Reached when no bridge accepts the class, including null for bridges whose supports uses
		// mSupportClass.equals. The caller gets an exception rather than a null bridge.
		throw new IllegalArgumentException(
				"No DwgObjectBridge found for entity type " + pEntityClass);
	}

	@Override
	public IDwgObjectBridge[] getDwgObjectBridges() {
		// The array is sized to the list, so toArray fills and returns that fresh array in
		// registration order. Changing the array does not change the registry.
		return mBridges.toArray(new IDwgObjectBridge[mBridges.size()]);
	}

	/**
	 * Register 'manually' all bridges.
	 */
	private void init() {
		// Adds 73 bridges, more than the initial capacity of 50, so the ArrayList grows as needed.
		// Several bridges target the same DwgObject class, for example SnpPopClause for Filter,
		// GenericClause and Join, but each one supports a different entity class.
		mBridges.add(new DataSetDwgObjectBridge());
		mBridges.add(new FilterDwgObjectBridge());
		mBridges.add(new GenericClauseDwgObjectBridge());
		mBridges.add(new JoinDwgObjectBridge());
		mBridges.add(new KeyColumnDwgObjectBridge());
		mBridges.add(new ObjTraceDwgObjectBridge());
		mBridges.add(new OdiColumnDwgObjectBridge());
		mBridges.add(new OdiConditionDwgObjectBridge());
		mBridges.add(new OdiDataServerDwgObjectBridge());
		mBridges.add(new OdiDataStoreDwgObjectBridge());
		mBridges.add(new OdiDataStoreFormatTypeDwgObjectBridge());
		mBridges.add(new OdiFolderDwgObjectBridge());
		mBridges.add(new OdiGlobalSubModelDwgObjectBridge());
		mBridges.add(new OdiInterfaceDwgObjectBridge());
		mBridges.add(new OdiKeyDwgObjectBridge());
		mBridges.add(new OdiModelDwgObjectBridge());
		mBridges.add(new OdiModelFolderDwgObjectBridge());
		mBridges.add(new OdiPackageDwgObjectBridge());
		mBridges.add(new OdiPhysicalSchemaDwgObjectBridge());
		mBridges.add(new OdiProcedureDwgObjectBridge());
		mBridges.add(new OdiProjectDwgObjectBridge());
		mBridges.add(new OdiReferenceDwgObjectBridge());
		mBridges.add(new OdiScenarioDwgObjectBridge());
		mBridges.add(new OdiSequenceDwgObjectBridge());
		mBridges.add(new OdiSubModelDwgObjectBridge());
		mBridges.add(new OdiTechnologyDwgObjectBridge());
		mBridges.add(new OdiUserFunctionDwgObjectBridge());
		mBridges.add(new OdiUserProcedureDwgObjectBridge());
		mBridges.add(new OdiVariableDwgObjectBridge());
		mBridges.add(new OdiProcedureLineDwgObjectBridge());
		mBridges.add(new OdiUserProcedureLineDwgObjectBridge());
		mBridges.add(new OdiCKMDwgObjectBridge());
		mBridges.add(new OdiCKMLineDwgObjectBridge());
		mBridges.add(new OdiIKMDwgObjectBridge());
		mBridges.add(new OdiIKMLineDwgObjectBridge());
		mBridges.add(new OdiJKMDwgObjectBridge());
		mBridges.add(new OdiJKMLineDwgObjectBridge());
		mBridges.add(new OdiLKMDwgObjectBridge());
		mBridges.add(new OdiLKMLineDwgObjectBridge());
		mBridges.add(new OdiRKMDwgObjectBridge());
		mBridges.add(new OdiRKMLineDwgObjectBridge());
		mBridges.add(new OdiSKMDwgObjectBridge());
		mBridges.add(new OdiXKMDwgObjectBridge());
		mBridges.add(new OdiXKMLineDwgObjectBridge());
		mBridges.add(new OdiKMTemplateDwgObjectBridge());
		mBridges.add(new ComponentKMDwgObjectBridge());
		mBridges.add(new ComponentKMLineDwgObjectBridge());
		mBridges.add(new ReferenceColumnDwgObjectBridge());
		mBridges.add(new SourceDataStoreDwgObjectBridge());
		mBridges.add(new SourceSetDwgObjectBridge());
		mBridges.add(new StepDwgObjectBridge());
		mBridges.add(new TargetColumnDwgObjectBridge());
		mBridges.add(new TargetMappingDwgObjectBridge());
		mBridges.add(new OdiPartitionDwgObjectBridge());
		mBridges.add(new OdiFilterDwgObjectBridge());
		mBridges.add(new OdiContextDwgObjectBridge());
		mBridges.add(new OdiLoadPlanDwgObjectBridge());
		mBridges.add(new OdiMarkerGroupDwgObjectBridge());
		mBridges.add(new OdiLogicalSchemaDwgObjectBridge());
		mBridges.add(new OdiPhysicalAgentDwgObjectBridge());
		mBridges.add(new OdiLogicalAgentDwgObjectBridge());
		mBridges.add(new OdiScenarioFolderDwgObjectBridge());
		mBridges.add(new OdiSessionDwgObjectBridge());
		mBridges.add(new MapPhysicalDesignDwgObjectBridge());
		mBridges.add(new MappingDwgObjectBridge());
		mBridges.add(new ReusableMappingDwgObjectBridge());
		mBridges.add(new OdiIndexTypeDwgObjectBridge());
		mBridges.add(new OdiDataTypeDwgObjectBridge());
		mBridges.add(new OdiDimensionalModelDwgObjectBridge());
		mBridges.add(new OdiDimensionDwgObjectBridge());
		mBridges.add(new OdiCubeDwgObjectBridge());
		mBridges.add(new OdiRestPhysicalSchemaDwgObjectBridge());
		mBridges.add(new OdiBICSPhysicalSchemaDwgObjectBridge());
	}
}
