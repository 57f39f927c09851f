package oracle.odi.domain.project;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * This Exception is thrown when there is a problem with Component Knowledge Module Inheritance.
 * Especially when attempting to remove a line from a Node or a Component KM which has KM Lines
 * inherited by other KMs, or IKMs or its nodes.
 * <p>
 * Cases of violations :
 * <li> Renaming a line(included from one  KM) in component KM (extending that KM), a line of the same name already included from it's parent KM exists. </li>
 * <li> Setting a line as included from a component KM/ LKMs/IKMs which already has that included from it's mid level parent (at least one level above).</li>
 * <li> Setting master line as 'based on' another master line which is already based on it indirectly.</li>
 * <li> Change master line type (controlled by removeLine method at Component KM level). </li>
 * <li> Change master line order (controlled by removeLine method at Component KM level).</li>
 * <li> Component KM extended from other KM is modified in a validation.</li>
 * <li> Unable to remove a line of type ?.</li>
 * <li> Unable to remove a master line.</li>
 * <li> Unable to remove an included line.</li>
 * <li> Unable to remove an inherited line.</li>
 * 
 */
public class KMInheritanceException extends OdiUncheckedException {
	
	/**
	 * The given message text is not passed on. The exception carries a null message handle.
	 */
	public KMInheritanceException(final String pMessage) {
		super((MessageHandle) null);
	}

    /**
     * The message arguments fill the placeholders of the given message handle.
     */
    public KMInheritanceException(final MessageHandle pErrorMessageHandle, final Object... pMsgArgs) {
        super(pErrorMessageHandle, pMsgArgs);
    }

    public KMInheritanceException(final Throwable pThrowable, final MessageHandle pErrorMessageHandle, final Object... pMsgArgs) {
        super(pThrowable, pErrorMessageHandle, pMsgArgs);
    }
}
