package com.torrorix.jdbc.driver;

/**
 * Tells the drivers of the product apart by their class names.
 */
public class SnpsDrivers
{
    /**
     * Both the former class name and the current one, so data servers naming either are
     * recognised.
     */
    private static final String[] FILE_DRIVERS = {"com.torrorix.jdbc.driver.FileDriver", "com.torrorix.jdbc.driver.file.FileDriver"};

    /**
     * @return whether the class name is that of the file driver
     */
    public static boolean isSnpsFileDriver(String pDriverClassName)
    {
        for (String fileDriver : FILE_DRIVERS)
        {
            // Exact, case-sensitive match; a null name gives false.
            if (fileDriver.equals(pDriverClassName))
            {
                return true;
            }
        }
        return false;
    }
}
