package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

import org.springframework.util.Assert;

/**
 * A null maximum stands for an unset field, which has its own constructor.
 */
public class InterfaceActionOnTargetDataStoreSetMaxErrors implements IInterfaceAction {
	private Integer mMaxIntegrationErrors = null;
	private boolean mMaxIntegrationErrorsAsPercent;

	/**
	 * Builds an interface action which sets the maxIntegrationError field to null (undefined)
	 * on the target datastore
	 */
	public InterfaceActionOnTargetDataStoreSetMaxErrors() {
		// Does nothing
	}

	/**
	 * Builds an interface action which sets maxIntegrationError
	 *
	 * @param pMaxIntegrationErrors Integration errors during flow execution.
	 * @param pMaxIntegrationErrorsAsPercent True if the errors are percentage, false if errors are absolute number
	 *
	 * @throws IllegalArgumentException if pMaxIntegrationErrors is null. Use the other constructor instead.
	 */
	public InterfaceActionOnTargetDataStoreSetMaxErrors(Integer pMaxIntegrationErrors, boolean pMaxIntegrationErrorsAsPercent) {
		Assert.notNull(pMaxIntegrationErrors,"To unset the maxIntegrationErrors field, use the default constructor of this action instead");
		mMaxIntegrationErrors          = pMaxIntegrationErrors;
		mMaxIntegrationErrorsAsPercent = pMaxIntegrationErrorsAsPercent;
	}

	@Override
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		OdiInterface.TargetDataStore targetDataStore = pActionHelper.getOdiInterface().getTargetDataStore();
		// Undo uses the no-argument constructor when the current value is null, because the other
		// constructor rejects null.
		pInterfaceUndoListener.addReverseAction(targetDataStore.getMaxIntegrationErrors() == null ?
												new InterfaceActionOnTargetDataStoreSetMaxErrors() :
												new InterfaceActionOnTargetDataStoreSetMaxErrors(targetDataStore.getMaxIntegrationErrors(), targetDataStore.isMaxIntegrationErrorsAsPercentage()));
		// Only the no-argument constructor leaves this null, and in that case the percentage flag
		// is not changed.
		if (mMaxIntegrationErrors == null) {
			targetDataStore.setMaxIntegrationErrors(null);
		} else {
			targetDataStore.setMaxIntegrationErrors(mMaxIntegrationErrors);
			targetDataStore.setMaxIntegrationErrorsAsPercentage(mMaxIntegrationErrorsAsPercent);
		}
		pInterfaceActionListener.objectChanged(targetDataStore);
	}
}
