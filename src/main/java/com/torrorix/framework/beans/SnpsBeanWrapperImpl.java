package com.torrorix.framework.beans;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Sets the properties of a bean with the Spring bean wrapper (which converts the values to the
 * property types).
 */
public class SnpsBeanWrapperImpl implements SnpsBeanWrapper {

    private BeanWrapper mBeanWrapper;

    public SnpsBeanWrapperImpl(Object pBean) {
        // The wrapper is bound to this one bean for its whole life.
        mBeanWrapper = new BeanWrapperImpl(pBean);
    }

    public void setPropertyValue(String pPropertyName, Object pValue) {
        // Spring converts the value to the property type. An unknown or read-only property throws
        // a Spring BeansException.
        mBeanWrapper.setPropertyValue(pPropertyName, pValue);
    }

    public Object getPropertyValue(String pPropertyName) {
        return mBeanWrapper.getPropertyValue(pPropertyName);
    }
}
