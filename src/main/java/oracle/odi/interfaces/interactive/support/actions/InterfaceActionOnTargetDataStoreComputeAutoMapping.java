package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.IAutoMappingComputer;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerColumnName;

import org.springframework.util.Assert;

/**
 * Interface action that applies the desired implementation of auto mapping to
 * all columns of the target datastore of the operated interface
 *
 */
public class InterfaceActionOnTargetDataStoreComputeAutoMapping implements IInterfaceAction {

	private IAutoMappingComputer mComputer;

	private DataSet mDataSet = null;

	/**
	 * Builds the action with the dataset to use, and the auto mapping computer to use
	 *
	 * @param pDataSet dataset to use. if null, computes auto mapping on all datasets
	 * @param pComputer computer to use to calculate auto mapping
	 */
	public InterfaceActionOnTargetDataStoreComputeAutoMapping(DataSet pDataSet, IAutoMappingComputer pComputer) {
		// A null computer is rejected here rather than when the action runs.
		Assert.notNull(pComputer);
		mComputer = pComputer;
		mDataSet  = pDataSet;
	}

	/**
	 * Builds the action with the desired dataset to compute the automapping on. will use the
	 * default computer ({@link AutoMappingComputerColumnName})
	 *
	 * @param pDataSet dataset to use. if null, computes auto mapping on all datasets
	 */
	public InterfaceActionOnTargetDataStoreComputeAutoMapping(DataSet pDataSet) {
		this(pDataSet,new AutoMappingComputerColumnName());
	}

	/**
	 * Builds the action. will use the default computer ({@link AutoMappingComputerColumnName})
	 * and compute for all datasets.
	 */
	public InterfaceActionOnTargetDataStoreComputeAutoMapping() {
		this(null);
	}

	@Override
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		OdiInterface myInterface = pActionHelper.getOdiInterface();

		// A null dataset means every dataset of the interface, with each target column auto-mapped
		// once per dataset.
		if (mDataSet == null) {
			for (DataSet dataSet : myInterface.getDataSets()) {
				// The column list is read again for each dataset, so the latest target columns are
				// used on every pass.
				for (TargetColumn targetColumn : myInterface.getTargetDataStore().getColumns()) {
					// Execute auto mapping computer for data set/target column
					mComputer.performAutoMapping(dataSet, targetColumn.getName(), null, pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
				}
			}
		} else {
			for (TargetColumn targetColumn : myInterface.getTargetDataStore().getColumns()) {
				// Execute auto mapping computer for data set/target column
				mComputer.performAutoMapping(mDataSet, targetColumn.getName(), null, pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
			}
		}
	}

}
