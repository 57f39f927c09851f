/*
 * Holds the repository version, release and edition strings as public static fields and checks
 * whether a given repository version is the current one. Versions have four dot-separated
 * two-digit groups, releases five; CURRENT, CURRENT_RELEASE and CURRENT_EDITION point at the
 * newest entry of each list. None of the fields is final, so they are shared, process-wide state
 * that any code can reassign; setInterfaceToMappingVersionToCurrent does so for
 * INTERFACE_TO_MAPPING_VERSION, which changes what every later reader sees.
 */
package com.torrorix.repository.manager;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

public abstract class RepositoryVersions
{
    /**
     * Used both for the quick lastIndexOf check and as the StringUtils.split separator;
     * commons-lang split treats adjacent separators as one and drops empty tokens, so
     * "05..02.02.09" still yields four parts.
     */
    static final String DIGIT_SEPARATOR = ".";
    
    /**
     * Each of these is a four-group version string that isCompliantWithCurrentVersion can parse
     * without tripping its assertion.
     */
    public static String V04_03_03_02 = "04.03.03.02";
    public static String V04_03_03_03 = "04.03.03.03";
    public static String V04_03_03_04 = "04.03.03.04";
    public static String V04_03_03_05 = "04.03.03.05";
    public static String V04_03_03_06 = "04.03.03.06";
    public static String V04_03_03_07 = "04.03.03.07";
    public static String V04_03_03_08 = "04.03.03.08";
    public static String V04_03_03_09 = "04.03.03.09";
    public static String V04_03_04_01 = "04.03.04.01";
    public static String V04_03_04_02 = "04.03.04.02";
    
    public static String V05_01_01_01 = "05.01.01.01";
    public static String V05_01_01_02 = "05.01.01.02";
    public static String V05_01_01_03 = "05.01.01.03";
    public static String V05_01_01_04 = "05.01.01.04";
    public static String V05_01_01_05 = "05.01.01.05";
    public static String V05_01_01_06 = "05.01.01.06";
    public static String V05_01_01_07 = "05.01.01.07";
    public static String V05_01_01_08 = "05.01.01.08";
    public static String V05_01_01_09 = "05.01.01.09";
    public static String V05_01_01_10 = "05.01.01.10";
    public static String V05_01_01_11 = "05.01.01.11";
    public static String V05_01_01_12 = "05.01.01.12";
    public static String V05_01_01_13 = "05.01.01.13";
    public static String V05_01_01_14 = "05.01.01.14";
    public static String V05_01_01_15 = "05.01.01.15";
    public static String V05_01_01_16 = "05.01.01.16";
    public static String V05_01_02_01 = "05.01.02.01";
    public static String V05_01_02_02 = "05.01.02.02";
    public static String V05_01_02_03 = "05.01.02.03";
    public static String V05_01_02_04 = "05.01.02.04";
    public static String V05_01_02_05 = "05.01.02.05";
    public static String V05_01_02_06 = "05.01.02.06";
    public static String V05_01_02_07 = "05.01.02.07";
    public static String V05_01_02_08 = "05.01.02.08";
    
    public static String V05_02_01_01 = "05.02.01.01";
    public static String V05_02_01_02 = "05.02.01.02";
    public static String V05_02_01_03 = "05.02.01.03";
    public static String V05_02_01_04 = "05.02.01.04";
    public static String V05_02_01_05 = "05.02.01.05";
    public static String V05_02_01_06 = "05.02.01.06";
    public static String V05_02_01_07 = "05.02.01.07";
    public static String V05_02_01_08 = "05.02.01.08";
    
    public static String V05_02_02_01 = "05.02.02.01";
    public static String V05_02_02_02 = "05.02.02.02";
    public static String V05_02_02_03 = "05.02.02.03";
    public static String V05_02_02_04 = "05.02.02.04";
    public static String V05_02_02_05 = "05.02.02.05";
    public static String V05_02_02_06 = "05.02.02.06";
    public static String V05_02_02_07 = "05.02.02.07";
    public static String V05_02_02_08 = "05.02.02.08";
    public static String V05_02_02_09 = "05.02.02.09";
    
    
    /**
     * Five-group strings: passed to isCompliantWithCurrentVersion, "12.2.1.4.0" splits into five
     * parts and fails the four-part assertion with an exception rather than returning false.
     */
    public static String RELEASE_11_1_1_7_0 = "11.1.1.7.0";
    public static String RELEASE_12_1_2_0_0 = "12.1.2.0.0";
    public static String RELEASE_12_1_3_0_0 = "12.1.3.0.0";
    public static String RELEASE_12_1_4_0_0 = "12.1.4.0.0";
    public static String RELEASE_12_2_1_0_0 = "12.2.1.0.0";
    public static String RELEASE_12_2_2_0_0 = "12.2.2.0.0";
    
    public static String RELEASE_12_2_1_3_1 = "12.2.1.3.1";
    public static String RELEASE_12_2_1_4_0 = "12.2.1.4.0";
    
    
    public static String EDITION_ODI5111 = "ODI5111";
    public static String EDITION_ODI5112 = "ODI5112";
    public static String EDITION_ODI5113 = "ODI5113";
    public static String EDITION_ODI5114 = "ODI5114";
    public static String EDITION_ODI5115 = "ODI5115";
    public static String EDITION_ODI5116 = "ODI5116";
    public static String EDITION_ODI5117 = "ODI5117";
    public static String EDITION_ODI5118 = "ODI5118";
    public static String EDITION_ODI5119 = "ODI5119";
    public static String EDITION_ODI51110 = "ODI51110";
    public static String EDITION_ODI51111 = "ODI51111";
    public static String EDITION_ODI51112 = "ODI51112";
    public static String EDITION_ODI51113 = "ODI51113";
    public static String EDITION_ODI51114 = "ODI51114";
    public static String EDITION_ODI51115 = "ODI51115";
    public static String EDITION_ODI51116 = "ODI51116";
    
    public static String EDITION_ODI51201 = "ODI51201";
    public static String EDITION_ODI51202 = "ODI51202";
    public static String EDITION_ODI51203 = "ODI51203";
    public static String EDITION_ODI51204 = "ODI51204";
    public static String EDITION_ODI51205 = "ODI51205";
    public static String EDITION_ODI51206 = "ODI51206";
    public static String EDITION_ODI51207 = "ODI51207";
    public static String EDITION_ODI51208 = "ODI51208";    
    
    
    public static String EDITION_ODI52101 = "ODI52101";
    public static String EDITION_ODI52102 = "ODI52102";
    public static String EDITION_ODI52103 = "ODI52103";
    public static String EDITION_ODI52104 = "ODI52104";
    public static String EDITION_ODI52105 = "ODI52105";
    public static String EDITION_ODI52106 = "ODI52106";
    public static String EDITION_ODI52107 = "ODI52107";
    public static String EDITION_ODI52108 = "ODI52108";
    
    public static String EDITION_ODI52201 = "ODI52201";
    public static String EDITION_ODI52202 = "ODI52202";
    public static String EDITION_ODI52203 = "ODI52203";
    public static String EDITION_ODI52204 = "ODI52204";
    public static String EDITION_ODI52205 = "ODI52205";
    public static String EDITION_ODI52206 = "ODI52206";
    public static String EDITION_ODI52207 = "ODI52207";
    public static String EDITION_ODI52208 = "ODI52208";
    public static String EDITION_ODI52209 = "ODI52209";
    
    
    /**
     * CURRENT equals the last entry of ITableModel.VERSIONS, so the compliance check and the table
     * model's version list agree only while the two are kept in step.
     */
    public static String CURRENT_EDITION = EDITION_ODI52209;
    public static String CURRENT_RELEASE = RELEASE_12_2_1_4_0;
    public static String CURRENT = V05_02_02_09;
    public static String INTERFACE_TO_MAPPING_VERSION = V05_01_01_13;

    /**
     * Returns true only for an exact string match with CURRENT, so any other well-formed version,
     * older or newer, yields false; a null argument throws NullPointerException at lastIndexOf.
     */
    public static boolean isCompliantWithCurrentVersion(String pRepositoryVersion)
    {
        int lastDigitIdx = pRepositoryVersion.lastIndexOf(RepositoryVersions.DIGIT_SEPARATOR);
        // Without any dot the string cannot be a version, so "05020209" returns false before
        // splitting.
        if (lastDigitIdx == -1)
        {
            // Problem!
            return false;
        }
        String[] repositoryVersionDigits = StringUtils.split(pRepositoryVersion, RepositoryVersions.DIGIT_SEPARATOR);
        // Spring's Assert.isTrue throws IllegalArgumentException on failure, so "05.02.02" with
        // three parts raises an exception instead of returning false.
        Assert.isTrue(repositoryVersionDigits.length == 4, "Repository Version is not well formed:" + pRepositoryVersion);
        
        if (CURRENT.equals(pRepositoryVersion))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Overwrites the shared static for every later reader in the class loader; nothing here
     * restores the previous value.
     */
    public static void setInterfaceToMappingVersionToCurrent()
    {
    	INTERFACE_TO_MAPPING_VERSION = CURRENT;
    }

}
