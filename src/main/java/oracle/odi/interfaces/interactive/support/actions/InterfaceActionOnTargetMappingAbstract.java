package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.DataSet;

/**
 * Interface action on target mapping
 *
 */
public abstract class InterfaceActionOnTargetMappingAbstract extends InterfaceActionOnTargetColumn  {
	/**
	 * May be null when the mapping is not tied to a particular dataset.
	 */
	private DataSet mDataSet;

	/**
	 * Builds a new action on target mapping (works on target columns implicitly)
	 *
	 * @param pColumnName column on which the mapping is based
	 * @param pDataSet dataset - if any - on which the mappings are based
	 */
	public InterfaceActionOnTargetMappingAbstract(String pColumnName, DataSet pDataSet) {
		super(pColumnName);
		mDataSet = pDataSet;
	}

	/**
	 * Gets the dataset (supposedly) on which the mappings are based on which we operate
	 *
	 * @return the dataset
	 */
	public DataSet getDataSet() {
		return mDataSet;
	}

}
