package oracle.odi.domain.project.interfaces;

import java.util.List;
import java.util.ResourceBundle;

import oracle.odi.domain.relational.IKey;

/**
 * A temporary key built from a list of target columns.
 */
public class TemporaryTargetUpdateKey implements IKey<TargetColumn>
{
	// List of columns
	private List<TargetColumn> mColumns;	
	/**
	 * Loaded once, with the default locale when the class loads, so getName does not follow later
	 * locale changes.
	 */
	private static ResourceBundle resodi_interface = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");
	
	/**
	 * Constructor of the class.
	 * 
	 * @param pColumns columns of the key.
	 */
	public TemporaryTargetUpdateKey(List<TargetColumn> pColumns)
	{
		// The list is stored as given, so later changes to the caller's list show through
		// getColumns.
		mColumns = pColumns;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TargetColumn> getColumns()
	{
		return mColumns;
	}
	
	/**
	 * @return The NLS name of the key, for information.
	 */
	@Override
	public String getName()
	{
		return resodi_interface.getString("TemporaryTargetUpdateKey.Name");
	}
}
