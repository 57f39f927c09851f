/*
 * Pairs a ValidationMessageHandle with message arguments and an optional repository entity.
 * Severity and localized text are derived from the handle on demand, and records sort by severity
 * through the handle's TYPE entry.
 */
package oracle.odi.domain.validation;

import java.util.Locale;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.internal.util.MessageHandle;

public class ValidationRecord implements Comparable<ValidationRecord> {

	public enum Type {
		ERROR, WARNING, NOTIFICATION
	}
	
	private ValidationMessageHandle messageHandle;

	private Object[] args;
	
	private IRepositoryEntity errorObject = null;

	public ValidationRecord(ValidationMessageHandle messageHandle, Object... args) {
		Assert.notNull(messageHandle, "messageHandle");
		this.messageHandle = messageHandle;
		this.args = args;
	}

	public ValidationRecord(IRepositoryEntity errorObject,
            ValidationMessageHandle messageHandle, Object... args) {
        Assert.notNull(messageHandle, "messageHandle");
        this.messageHandle = messageHandle;
        this.args = args;
        this.errorObject = errorObject; 
    }

    public Object[] getArgs() {
		return args;
	}

	public IRepositoryEntity getErrorObject() {
        return errorObject;
    }

    public Type getValidationRecordType() {
		return Type.valueOf(messageHandle.getType());
	}

	public String getLocalizedMessage(Locale locale) {
		return ErrorMessageUtils.buildErrorMessage(locale, messageHandle, args);
	}

	public MessageHandle getMessageHandle() {
		return messageHandle;
	}

	/**
	 * Subtracts this record's ordinal from the other's, with ERROR 0, WARNING 1 and NOTIFICATION
	 * 2. An ERROR compared against a WARNING gives 1-0=1, so ascending order is NOTIFICATION,
	 * WARNING, ERROR, and same-type records compare as 0.
	 */
	@Override
	public int compareTo(ValidationRecord o) {
		return o.getValidationRecordType().ordinal() - this.getValidationRecordType().ordinal();
	}

}
