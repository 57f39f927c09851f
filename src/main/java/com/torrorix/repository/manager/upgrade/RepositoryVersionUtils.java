package com.torrorix.repository.manager.upgrade;

/**
 * Repository version numbers: old rows hold them without leading zeros (4.3.3.2), the code
 * compares them as strings in the form 04.03.03.02.
 */
public final class RepositoryVersionUtils {

    private RepositoryVersionUtils() {
    }

    /**
     * @return the version with every number on two digits at least
     */
    public static String oldVersionToNewVersion(String pVersion) {
        if (pVersion == null) {
            return null;
        }
        // Blanks around the version are dropped before splitting, so " 4.3 " gives 04.03.
        String[] parts = pVersion.trim().split("\\.");
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                res.append('.');
            }
            // Only one-digit parts get a leading zero, so 4.3.10 becomes 04.03.10; longer parts
            // and empty parts are kept as they are.
            if (parts[i].length() == 1) {
                res.append('0');
            }
            res.append(parts[i]);
        }
        return res.toString();
    }
}
