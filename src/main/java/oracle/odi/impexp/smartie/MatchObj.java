package oracle.odi.impexp.smartie;

/*
 * A match object is a matching instance that can be used for import sources
 */
public interface MatchObj {

    /** @return Type of object being matched */
    String getMatchObjectType();

    /** @return Instance name of object being matched */
    String getMatchObjectInstanceName();

    /** @return Type of Match ("Id", "Name", "Code") */
    String getMatchType();

    /** @return Weight of Match */
    String getMatchWeight();

    /** @return Icon Type to use to refer to Match */
    String getIconType();

    /**
     * @return true if object is a shortcut
     */
    boolean isShortcutObject();
}
