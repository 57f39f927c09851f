package oracle.odi.setup;

/**
 * The share of the upgrade progress given to one work repository: its objects and the conversion
 * of its interfaces.
 */
public class WorkObjectsAndInterfaces
{
	/**
	 * The fields are package-private and have no setters, so only code in oracle.odi.setup can
	 * fill them.
	 */
	int workObjectsPercentage;
	int interfacePercentage;

	public int getWorkObjectsPercentage() {
		return workObjectsPercentage;
	}

	public int getInterfacePercentage() {
		return interfacePercentage;
	}
}
