package com.torrorix.framework.beans;

/**
 * Sets the properties of a bean by name.
 */
public interface SnpsBeanWrapper {

    /**
     * Sets a property through its setter.
     */
    void setPropertyValue(String pPropertyName, Object pValue);
}
