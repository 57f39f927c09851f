package oracle.odi.core.security;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * <p>
 * Class for defining permission types.
 * </p>
 * 
 *
 */

public final class PermissionType {
    // A common Hash Map keeps the list of Permission Types
    private static HashMap<Integer, PermissionType> PERMISSION_TYPES = new LinkedHashMap<Integer, PermissionType>();

    // ----------------------------------------------------------------------
    // DEFINITIONS OF PREDEFINED PERMISSION TYPES
    // ----------------------------------------------------------------------

    public final static PermissionType READ = new PermissionType(0);
    /**
     * The PERMISSION_TYPES map must be declared above these constants: static initializers run in
     * textual order and each constructor puts itself into it. Ids 0 to 3 are also bit positions
     * for encode and decode and indexes into READABLE_NAME.
     */
    public final static PermissionType WRITE = new PermissionType(1);
    public final static PermissionType EXECUTE = new PermissionType(2);
    public final static PermissionType GENERATE = new PermissionType(3);

    /**
     * Total Number of Permission Types
     */
    final static int TOTAL_PERMISSION_TYPES = 4;

    // A Matrix saying if the permission type index accepts the object type
    // index
    private static final boolean[][] PERMITTED = new boolean[TOTAL_PERMISSION_TYPES][1 << TOTAL_PERMISSION_TYPES];

    // Initializes the matrix from the bits of each object type index
    static {
        // With 4 types each row has 16 entries. PERMITTED[i][j] is true when bit i of j is set,
        // e.g. j = 5 (binary 0101) permits types 0 and 2.
        int len = PERMITTED[0].length;
        int mask = 1;
        for (int i = 0; i < TOTAL_PERMISSION_TYPES; i++) {
            for (int j = 0; j < len; j++) {
                PERMITTED[i][j] = ((j & mask) != 0);
            }
            mask <<= 1;
        }
    }

    // Display names of Permission Types
    final static String[] READABLE_NAME = { "READ", "WRITE", "EXECUTE",
            "GENERATE" };

    /**
     * <p>
     * Human Readable Name of the Permission Type
     * </p>
     */
    @Override
    public String toString() {
        // An id outside 0 to 3 would overflow READABLE_NAME; only the four constants above exist,
        // since the constructor is private.
        return READABLE_NAME[this.m_id];
    }

    // Keeps the ID of the permission type
    private int m_id;

    /**
     * <p>
     * Constructor for a permission type.
     * </p>
     * 
     * @param id the permission type id
     *
     */
    private PermissionType(int id) {
        this.m_id = id;
        // Registers the permission type by its id
        PERMISSION_TYPES.put(new Integer(id), this);
    }

    /**
     * @return the permission type id
     */
    int getId() {
        return this.m_id;
    }

    /**
     * Retrieves the permission type for a given id.
     * 
     * @param id
     *            The permission type index
     * 
     * @return The permission type, or null if none
     */
    final static PermissionType getPermissionType(int id) {
        // Returns null for an id that has no registered type.
        return PERMISSION_TYPES.get(new Integer(id));
    }

    /**
     * Encodes an authorization boolean array into an integer code.
     * 
     * @param ps
     *            The booleans
     * 
     * @return An integer code
     */
    final static int encode(boolean[] ps) {
        // Bit i is set when ps[i] is true, e.g. {true, false, true} gives 5. Entries past index 31
        // are lost, because the mask shifts out to 0.
        int mask = 1;
        int res = 0;
        for (int i = 0; i < ps.length; i++) {
            if (ps[i]) {
                res |= mask;
            }
            mask <<= 1;
        }
        return res;
    }

    final static boolean decode(int code, PermissionType ptype) {
        // Tests the single bit at the type's id, e.g. code 5 gives true for READ and EXECUTE and
        // false for WRITE.
        int mask = (1 << ptype.getId());
        int res = mask & code;
        return res != 0;
    }

    /**
     * Keys are exact, case-sensitive method names.
     */
    private static HashMap<String, PermissionType> METHOD_NAME_TO_PERMISSION_TYPES = new LinkedHashMap<String, PermissionType>();

    static {
        METHOD_NAME_TO_PERMISSION_TYPES.put("insert", WRITE);
        METHOD_NAME_TO_PERMISSION_TYPES.put("execute", EXECUTE);
        METHOD_NAME_TO_PERMISSION_TYPES.put("generateScen", GENERATE);
        METHOD_NAME_TO_PERMISSION_TYPES.put("regenerate", GENERATE);
        METHOD_NAME_TO_PERMISSION_TYPES.put("generateAll", GENERATE);
        METHOD_NAME_TO_PERMISSION_TYPES.put("generateDDL", GENERATE);

        METHOD_NAME_TO_PERMISSION_TYPES.put("delete", WRITE);
        METHOD_NAME_TO_PERMISSION_TYPES.put("edit", WRITE);

        METHOD_NAME_TO_PERMISSION_TYPES.put("consult", READ);
    }

    public static final PermissionType methodToPermissionType(String methodName) {
        // Returns null for any name not registered above, so callers must handle a missing type.
        return METHOD_NAME_TO_PERMISSION_TYPES.get(methodName);
    }

}
