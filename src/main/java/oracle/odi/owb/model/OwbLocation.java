package oracle.odi.owb.model;

/**
 * A location of the OWB runtime repository: its name, its type and the version of that type.
 */
public class OwbLocation {

	private String name;

	private String type;

	private String typeVersion;

	/**
	 * All three values are stored as given, null included.
	 */
	public OwbLocation(String pName, String pType, String pTypeVersion) {
		name = pName;
		type = pType;
		typeVersion = pTypeVersion;
	}

	public String getName() {
		return name;
	}
}
