/*
 * Holds two concurrent attribute stores for an execution context: one keyed by class, holding a
 * single instance per class, and one keyed by name; clearCache empties both.
 */
package oracle.odi.runtime.agent.execution;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractContext {

    private Map<Class<?>, Object> mSingletonMapAttribute;
    private Map<String, Object> mMapAttributeByName;

    /**
     * Constructor
     */
    public AbstractContext() {
        mSingletonMapAttribute = new ConcurrentHashMap<Class<?>, Object>();
        mMapAttributeByName = new ConcurrentHashMap<String, Object>();
    }

    public <T> T getAttribute(Class<T> pClassKey) {
        // The cast is unchecked, but setAttribute(Class<T>, T) only accepts a T for that key; an
        // absent key returns null.
        return (T)mSingletonMapAttribute.get(pClassKey);
    }

    public <T> void setAttribute(Class<T> pClassKey, T pValue) {
        mSingletonMapAttribute.put(pClassKey, pValue);
    }

    public Object getAttribute(String pName) {
        return mMapAttributeByName.get(pName);
    }

    public void setAttribute(String pName, Object pValue) {
        // ConcurrentHashMap rejects null names and values with a NullPointerException, so absence
        // is expressed by not setting a value.
        mMapAttributeByName.put(pName, pValue);
    }

    public <T> void remove(Class<T> pClassKey) {
        mSingletonMapAttribute.remove(pClassKey);
    }

    /**
     * Clear caches
     */
    public void clearCache() {
        mSingletonMapAttribute.clear();
        mMapAttributeByName.clear();
    }
}
