package oracle.odi.interfaces.interactive.support.actions;

import java.util.List;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;

/**
 *
 * This class provides means to set or reset a KM option value
 * <p>
 * see also InterfaceActionSetKM for an action selecting the LKM/IKM/CKM itself
 *
 */
public class InterfaceActionSetKMOptionValue implements IInterfaceAction {

	/**
	 * The holder is typed as Object. Its runtime type is checked against mKMType in performAction,
	 * and it must also be an IInterfaceSubComponent for the change notification.
	 */
	private Object mKMHolder;
	private InterfaceActionSetKM.KMType mKMType;
	private String mOptionName;
	/**
	 * When true, the option is reset to its default and mValue is ignored.
	 */
	private boolean mDefault;
	private Object mValue;

	/**
	 *
	 * Inits the action to change a given KM option value
	 *
	 * @param pKMHolder the entity holding the KM of the option
	 * @param pKMType the KM type (LKM, IKM, CKM)
	 * @param pOptionName the name of the option
	 * @param pValue new KM option value
	 */
	public InterfaceActionSetKMOptionValue(Object pKMHolder, InterfaceActionSetKM.KMType pKMType, String pOptionName, Object pValue) {
		super();
		mKMHolder = pKMHolder;
		mKMType = pKMType;
		mOptionName = pOptionName;
		mValue = pValue;
		mDefault = false;
	}

	/**
	 *
	 * Inits the action to reset a given KM option value to its default
	 *
	 * @param pKMHolder the entity holding the KM of the option
	 * @param pKMType the KM type (LKM, IKM, CKM)
	 * @param pOptionName the name of the option
	 */
	public InterfaceActionSetKMOptionValue(Object pKMHolder, InterfaceActionSetKM.KMType pKMType, String pOptionName) {
		this(pKMHolder, pKMType, pOptionName, null);
		// This is set after the delegating constructor, which always stores false.
		mDefault = true;
	}

	/*
	 * Change the KM Option
	 */
	@Override
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pUndoListener,
			IActionHelper pActionHelper) {
		List<IOptionValue> options;

		Object kmHolder = mKMHolder;

		switch (mKMType) {
		case LKM:
			if (kmHolder instanceof SourceSet) {
				SourceSet lHolder = (SourceSet) kmHolder;
				options = lHolder.getLKMOptions();
			} else if (kmHolder instanceof OdiInterface.StagingArea) {
				OdiInterface.StagingArea lHolder = (OdiInterface.StagingArea) kmHolder;
				options = lHolder.getLKMOptions();
			} else {
				throw new InterfaceIllegalArgumentException(
						new InterfaceExceptionMsgHandle("LKM_OPTION_INVALID_HOLDER_TYPE"), kmHolder.getClass().getName()); //$NON-NLS-1$
			}
			break;
		case CKM:
			if (kmHolder instanceof OdiInterface.TargetDataStore) {
				OdiInterface.TargetDataStore lHolder = (OdiInterface.TargetDataStore) kmHolder;
				options = lHolder.getCKMOptions();
			} else {
				throw new InterfaceIllegalArgumentException(
						new InterfaceExceptionMsgHandle("CKM_OPTION_INVALID_HOLDER_TYPE"), kmHolder.getClass().getName()); //$NON-NLS-1$
			}
			break;
		case IKM:
			if (kmHolder instanceof OdiInterface.TargetDataStore) {
				OdiInterface.TargetDataStore lHolder = (OdiInterface.TargetDataStore) kmHolder;
				options = lHolder.getIKMOptions();
			} else {
				throw new InterfaceIllegalArgumentException(
						new InterfaceExceptionMsgHandle("IKM_OPTION_INVALID_HOLDER_TYPE"), kmHolder.getClass().getName()); //$NON-NLS-1$
			}
			break;
		default:
			throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("INVALID_KM_TYPE"), //$NON-NLS-1$
					mKMType.toString());
		}

		// Only the first option whose name matches is changed. If no option matches, nothing
		// changes, no undo action is registered and no listener is notified.
		for (IOptionValue option : options) {
			if (option.getName().equals(mOptionName)) {
				// The undo action captures the current state before the change. A default is
				// recorded as a reset, an override as its explicit value.
				if (option.isDefaultValue()) {
					pUndoListener
							.addReverseAction(new InterfaceActionSetKMOptionValue(kmHolder, mKMType, mOptionName));
				} else {
					pUndoListener.addReverseAction(
							new InterfaceActionSetKMOptionValue(kmHolder, mKMType, mOptionName, option.getValue()));
				}
				if (mDefault) {
					option.resetToDefaultValue();
				} else {
					option.setValue(mValue);
				}
				// The cast relies on every accepted holder type being an IInterfaceSubComponent.
				pInterfaceActionListener.objectChanged((IInterfaceSubComponent) kmHolder);
				break;
			}
		}
	}
}
