/*
 * Runtime exception carrying the object that could not be turned into an expression element and
 * the language in use, both exposed through getters.
 */
package oracle.odi.domain.xrefs.expression;

import com.torrorix.language.SnpsLanguage;

import oracle.odi.core.exception.OdiRuntimeException;

@Deprecated
public class IllegalExpressionObjectException extends OdiRuntimeException {

    private Object mObject;
    private SnpsLanguage mLanguage;

    /**
     * Uses a fixed default message; either field may be null, since neither constructor checks
     * them.
     */
    public IllegalExpressionObjectException(Object pObject, SnpsLanguage pLanguage) {
        this("Unable to create the expression element", pObject, pLanguage);
    }

    public IllegalExpressionObjectException(String pMessage, Object pObject, SnpsLanguage pLanguage) {
        super(pMessage);

        mObject = pObject;
        mLanguage = pLanguage;
    }

    public SnpsLanguage getLanguage() {
        return mLanguage;
    }

    public Object getObject() {
        return mObject;
    }
}
