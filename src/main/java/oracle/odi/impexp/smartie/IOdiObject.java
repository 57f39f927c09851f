package oracle.odi.impexp.smartie;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.sql.DbInt;

import java.util.List;

/** Interface for Smart Import object */
public interface IOdiObject {

    /** 
     * @return His master repository ID (not his global ID or instance ID) if he
     *         is a MREP object
     * else return his instance ID
     */
    String getObjectId();

    /** @return Object Type, based on Internal Ids */
    String getObjectType();

    /** @return Object instance name (as defined in Internal IDs) */
    String getObjectInstanceName();

    /** @return Uppper hierachy object */
    IOdiObject getParentObj();

    /** @return List of child FC objects */
    List<IOdiObject> getChildObjs();

    /** @return List of child "FCO" objects (FC, SC, and scenarios, markergroups) (exceptions if subobjs) */
    List<IOdiObject> getChildObjFCOs();

    /** @return Type of Icon to be displayed */
    String getIconType();

    /**
     *  @return true if object originated from Master Repository
     */
    boolean isMasterReposObject();

    /**
     *  @return true if object is a shortcut
     */
    boolean isShortcutObject();

    /**
     * @return The release tag of the object
     * @throws SecurityAccessException thrown in case of problem with security
     */
    String getReleaseTag() throws SecurityAccessException;

    /**
     * @return The unique identifier for an object
     */
    DbInt getObjectInstanceIdentifier();

    /**
     * @return The position of the object
     */
    DbInt getPosition();
}
