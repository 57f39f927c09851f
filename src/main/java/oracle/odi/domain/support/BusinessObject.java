package oracle.odi.domain.support;

import java.io.Serializable;
import java.util.logging.Logger;

import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Base object. Can be specialized by {@link PersistableValue} instances and {@link AbstractRepositoryEntity} instances.
 * 
 * 
 */
public abstract class BusinessObject implements Cloneable, Serializable {
    private static Logger mLogger = Logger.getLogger(BusinessObject.class.getName());

    //
    // Cloning implementation (using BeanUtils)
    //

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Copies bean properties through their getters and setters, so fields without
            // accessors are not copied.
            return BeanUtils.cloneBean(this);
        } catch (Exception e) {
            mLogger.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
            // Every failure is reported as CloneNotSupportedException; only the message is kept,
            // and the cause is only logged at FINE.
            throw new CloneNotSupportedException(e.getMessage());
        }
    }
}
