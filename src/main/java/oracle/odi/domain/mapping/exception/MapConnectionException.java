package oracle.odi.domain.mapping.exception;

import java.util.List;

import oracle.odi.domain.mapping.MapPathSpecifier;

/**
 * Exception thrown from mapping code for reporting connection validation issues.
 * 
 */
public class MapConnectionException extends MapComponentException {
    public MapConnectionException(String messageKey, Object... args) {
        // The cast is needed because a bare null would fit both the List and the Exception
        // constructors. This one leaves the path list null.
        this(messageKey, (List<MapPathSpecifier>) null, args);
    }

    public MapConnectionException(String messageKey, List<MapPathSpecifier> pathSpecList, Object... args) {
        super(messageKey, args);

        mPathSpecifierList = pathSpecList;
    }

    /**
     * No path list is kept here, so getPathSpecifierList returns null.
     */
    public MapConnectionException(String messageKey, Exception cause, Object... args) {
        super(messageKey, cause, args);
    }

    List<MapPathSpecifier> mPathSpecifierList = null;

    /**
     * Returns a list of the connection(s) associated with this exception - with each element of the list
     * being an instance of MapPathSpecifier. Typically there would be one such element in the list.
     * 
     * @return List of PathSpecifiers
     */
    public List<MapPathSpecifier> getPathSpecifierList() {
        // Null when the exception was built without a list.
        return mPathSpecifierList;
    }
}
