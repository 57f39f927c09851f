package com.torrorix.jdbc.driver.xml.model;

/**
 * Link from an element or attribute of the XML model to the relational object that stores it.
 */
public interface ISnpsXmlModel2RDB
{
}
