package oracle.odi.domain.runtime.scenario;

import java.io.Serializable;

/**
 * Identifies a scenario by its name and version.
 */
public class Tag implements Serializable {

    private String name;

    private String version;

    /**
     * Constructor - For EntityMapper use only.
     */
    private Tag() {
    }

    /**
     * Creates the tag of a scenario.
     * @param pName name of the scenario
     * @param pVersion version of the scenario
     */
    public Tag(String pName, String pVersion) {
        this.name = pName;
        this.version = pVersion;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object pObj) {
        // A null or a non-Tag object gives false, but an instance of a subclass can still be
        // equal.
        if (!(pObj instanceof Tag)) {
            return false;
        }
        Tag other = (Tag) pObj;
        // A null name or version equals only null, which matches hashCode counting null as 0.
        return (name == null ? other.name == null : name.equals(other.name))
            && (version == null ? other.version == null : version.equals(other.version));
    }

    @Override
    public int hashCode() {
        // Example: a null name with a null version hashes to 0 * 31 + 0 = 0.
        return (name == null ? 0 : name.hashCode()) * 31 + (version == null ? 0 : version.hashCode());
    }

    @Override
    public String toString() {
        // A null part prints as "null".
        return name + " Version " + version;
    }
}
