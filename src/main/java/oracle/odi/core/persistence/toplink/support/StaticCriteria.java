/*
 * Holds a field name paired with a value, both set once by the constructor and exposed only
 * through getters.
 */
package oracle.odi.core.persistence.toplink.support;

public class StaticCriteria {
    private String fieldName;
    private Object value;

    public StaticCriteria(String pFieldName, Object pValue) {
        fieldName = pFieldName;
        value = pValue;        
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getValue() {
        return value;
    }
}
