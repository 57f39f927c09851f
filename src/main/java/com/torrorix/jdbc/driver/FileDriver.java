package com.torrorix.jdbc.driver;

/**
 * The file driver under its former class name, which data servers may still name.
 */
public class FileDriver extends com.torrorix.jdbc.driver.file.FileDriver
{
}
