package com.torrorix.repository.manager;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;

public class RepositoryVersionsTest extends TestCase {

	public RepositoryVersionsTest() {
		super();
	}

    /**
     * Test method for 'com.torrorix.repository.manager.RepositoryVersions.isCompliantWithCurrentVersion(String)'
     */
    public void testIsCompliantWithCurrentVersion() {
    	// "98" and "00" are taken to sort after and before any real group of CURRENT; a group
    	// already equal to one of them would make that case test nothing.
    	String assumedToBeAfterDigits = "98";
    	String assumedToBeBeforeDigits = "00";

    	// An inferior major version is not supported
        assertFalse(RepositoryVersions.isCompliantWithCurrentVersion(replaceDigits(RepositoryVersions.CURRENT, 0, assumedToBeBeforeDigits)));
        // A superior major version is not supported
        assertFalse(RepositoryVersions.isCompliantWithCurrentVersion(replaceDigits(RepositoryVersions.CURRENT, 0, assumedToBeAfterDigits)));

        // An inferior minor version is not supported
        assertFalse(RepositoryVersions.isCompliantWithCurrentVersion(replaceDigits(RepositoryVersions.CURRENT, 1, assumedToBeBeforeDigits)));
        // A superior minor version is not supported
        assertFalse(RepositoryVersions.isCompliantWithCurrentVersion(replaceDigits(RepositoryVersions.CURRENT, 1, assumedToBeAfterDigits)));


        // An inferior patch-set level is not supported
        assertFalse(RepositoryVersions.isCompliantWithCurrentVersion(replaceDigits(RepositoryVersions.CURRENT, 2, assumedToBeBeforeDigits)));
        // A superior patch-set level is supported
        assertTrue(RepositoryVersions.isCompliantWithCurrentVersion(replaceDigits(RepositoryVersions.CURRENT, 2, assumedToBeAfterDigits)));


        // An inferior internal version is not supported
        assertFalse(RepositoryVersions.isCompliantWithCurrentVersion(replaceDigits(RepositoryVersions.CURRENT, 3, assumedToBeBeforeDigits)));
        // A superior internal version is supported
        assertTrue(RepositoryVersions.isCompliantWithCurrentVersion(replaceDigits(RepositoryVersions.CURRENT, 3, assumedToBeAfterDigits)));

    	// A superior patch-set level is supported even with an inferior internal version
        {
        	// The patch-set group is raised first, then the internal group is lowered on that
        	// result, so both changes apply to one version string.
        	String nextPatchSetInternalVersion = replaceDigits(RepositoryVersions.CURRENT, 2, assumedToBeAfterDigits);
            nextPatchSetInternalVersion = replaceDigits(nextPatchSetInternalVersion, 3, assumedToBeBeforeDigits);
            assertTrue(RepositoryVersions.isCompliantWithCurrentVersion(nextPatchSetInternalVersion));
        }

        // We may get a very malformed string
        assertFalse(RepositoryVersions.isCompliantWithCurrentVersion("330101"));
        assertFalse(RepositoryVersions.isCompliantWithCurrentVersion("3.3.01.01"));
    }

    /**
     * Returns the version with one of its dot-separated groups replaced.
     * @param pVersion the version that needs digits to be replaced
     * @param pDigitIndex the index of the digit to be updated
     * @param pNewDigitValue the new digit to be inserted
     * @return the updated version
     */
    private String replaceDigits(String pVersion, int pDigitIndex, String pNewDigitValue) {
    	// The split is on ".", so a version with fewer groups than pDigitIndex + 1 makes the next
    	// line throw ArrayIndexOutOfBoundsException.
    	String[] digits =  StringUtils.split(pVersion, ".");
    	digits[pDigitIndex] = pNewDigitValue;
    	return StringUtils.join(digits, ".");
    }

}
