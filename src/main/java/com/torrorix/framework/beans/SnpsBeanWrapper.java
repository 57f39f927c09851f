package com.torrorix.framework.beans;

/**
 * Sets and reads the properties of a bean by name.
 */
public interface SnpsBeanWrapper {

    /**
     * Sets a property through its setter.
     */
    void setPropertyValue(String pPropertyName, Object pValue);

    /**
     * Reads a property through its getter.
     */
    Object getPropertyValue(String pPropertyName);
}
