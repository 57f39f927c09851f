/*
 * Replaces the loading, integration or check knowledge module on one part of an interface and
 * records how to undo the change. performAction picks the holder by KM type and vetoes a KM whose
 * technologies don't fit. It then snapshots the current options as detached copies, calls the
 * holder's setter and reads back the new option list. Next it queues undo actions that restore the
 * old KM and each old option value, lets the retainer carry overrides from the old KM to the new
 * one, and notifies the listener. Setting a single-connection IKM while staging is off target may
 * also run a nested action that swaps the staging-area LKM.
 */
package oracle.odi.interfaces.interactive.support.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IKMOptionRetainer;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.km.optionretainer.KMOptionRetainerHomonymy;

/**
 * 
 * This class provides an action to select a different Knowledge Module
 *
 */
public class InterfaceActionSetKM implements IInterfaceAction {

	/** Resource Bundle */
	private static ResourceBundle resodi_interface = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface"); //$NON-NLS-1$

	/**
	 * The type decides which holder classes performAction accepts: LKM takes a SourceSet or the
	 * StagingArea, while IKM and CKM take only the TargetDataStore.
	 */
	public static enum KMType {
		LKM, // Loading KM
		IKM, // Integration KM
		CKM // Check KM
	};

	/**
	 * May be null. The staging-area LKM, CKM and IKM cases then skip the technology check that
	 * needs a KM and pass null to the setter, and option retention is skipped.
	 */
	private OdiKM<?> mKM;
	private IInterfaceSubComponent mKMHolder;
	private KMType mKMType;
	/**
	 * Consulted only when both the previous KM and mKM are non-null.
	 */
	private IKMOptionRetainer mKMOptionRetainer;

	/**
	 * 
	 * This class provides an action to select a different Knowledge Module
	 * <p>
	 * The logic of the KM options transfer between the old KM and the new KM is delegated to an KMOptionRetainer
	 * 
	 * @param pKM
	 *            new KM to select
	 * @param pKMHolder
	 *            SourceSet or OdiInterface.StagingArea for the LKM, OdiInterface.TargetDataStore for the IKM and CKM
	 * @param pKMType
	 *            KM type
	 * 
	 * @param pKMOptionRetainer
	 * 			KM Option Retainer specifying the rules for keeping KM Options
	 */
	public InterfaceActionSetKM(OdiKM<?> pKM, IInterfaceSubComponent pKMHolder, KMType pKMType, IKMOptionRetainer pKMOptionRetainer
	) {
		super();
		mKM = pKM;
		mKMHolder = pKMHolder;
		mKMType = pKMType;
		mKMOptionRetainer = pKMOptionRetainer;		
	}

	/**
	 * Set the new KM 
	 */
	@Override
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		// save the old options values as detached objects
		List<IOptionValue> oldOptions;
		List<IOptionValue> newOptions;
		OdiKM<?> oldKM;

		IInterfaceSubComponent holder = mKMHolder;
		// Every branch either throws before touching the holder or leaves oldOptions, oldKM and
		// newOptions assigned for the undo and retention steps below.
		switch (mKMType) {
		case LKM:
			if (holder instanceof SourceSet) {
				SourceSet sourceSetHolder = (SourceSet) holder;
				// A source set with no logical schema has no source technology to check, so any
				// LKM is accepted for it.
				if (sourceSetHolder.getLogicalSchema() != null) {
					if (!InteractiveInterfaceHelperWithActions.checkAcceptsKMTechnologies(
							mKM, true, sourceSetHolder.getLogicalSchema().getTechnology(),
							pActionHelper.getOdiInterface().getStagingArea().getLogicalSchema().getTechnology())) {
						// The veto is thrown before the setter runs, so the holder is unchanged
						// and no undo action has been registered.
						throw new VetoActionException(
								new InterfaceExceptionMsgHandle("LKM_NOT_SUPPORTED_FOR_SOURCE_SET"), mKM.getName(), //$NON-NLS-1$
								sourceSetHolder.getName());
					}
				}
				// The snapshot must be taken before setLKM, because it has to hold the old KM's
				// option values for the undo actions and the retainer.
				oldOptions = buildDetachedOptionValues(sourceSetHolder.getLKMOptions());
				oldKM = sourceSetHolder.getLKM();
				sourceSetHolder.setLKM((OdiLKM) mKM);
				newOptions = sourceSetHolder.getLKMOptions();
			} else if (holder instanceof OdiInterface.StagingArea) {
				OdiInterface.StagingArea stagingAreaHolder = (OdiInterface.StagingArea) holder;
				// For the staging area, the LKM moves data from the staging technology to the
				// target data store's technology.
				if (mKM != null && !InteractiveInterfaceHelperWithActions
						.checkAcceptsKMTechnologies(mKM, true,
								stagingAreaHolder.getLogicalSchema().getTechnology(),
								pActionHelper.getOdiInterface().getTargetDataStore().getLogicalSchema().getTechnology())) {
					throw new VetoActionException(new InterfaceExceptionMsgHandle("LKM_NOT_SUPPORTED_STAGING_TO_TARGET"), //$NON-NLS-1$
							mKM.getName());
				}
				oldOptions = buildDetachedOptionValues(stagingAreaHolder.getLKMOptions());
				oldKM = stagingAreaHolder.getLKM();
				stagingAreaHolder.setLKM((OdiLKM) mKM);
				newOptions = stagingAreaHolder.getLKMOptions();
					
			} else {
				// Any other holder type is rejected before any state is modified.
				throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("LKM_INVALID_HOLDER_TYPE"), //$NON-NLS-1$
						holder.getClass().getName());
			}
			break;
		case CKM:
			if (holder instanceof OdiInterface.TargetDataStore) {
				OdiInterface.TargetDataStore targetDataStoreHolder = (OdiInterface.TargetDataStore) holder;
				// A CKM is checked against the target technology alone, with no source technology.
				if (mKM != null && !InteractiveInterfaceHelperWithActions
						.checkAcceptsKMTechnologies(mKM, false, null,
								pActionHelper.getOdiInterface().getTargetDataStore().getLogicalSchema().getTechnology())) {
					throw new VetoActionException(new InterfaceExceptionMsgHandle("CKM_NOT_SUPPORTED_FOR_TARGET"), //$NON-NLS-1$
							mKM.getName());
				}
				oldOptions = buildDetachedOptionValues(targetDataStoreHolder.getCKMOptions());
				oldKM = targetDataStoreHolder.getCKM();
				targetDataStoreHolder.setCKM((OdiCKM) mKM);
				newOptions = targetDataStoreHolder.getCKMOptions();
			} else {
				throw new InterfaceIllegalArgumentException(
						new InterfaceExceptionMsgHandle("CKM_INVALID_HOLDER_TYPE"), holder.getClass().getName()); //$NON-NLS-1$
			}
			break;
		case IKM:
			if (holder instanceof OdiInterface.TargetDataStore) {
				OdiInterface.TargetDataStore targetDataStoreHolder = (OdiInterface.TargetDataStore) holder;
				// A multi-connection IKM is checked against both the staging and target
				// technologies. A single-connection one, or null, goes to the target-only check
				// below.
				if (mKM != null && mKM.isMultiConnectionSupported()) {
					OdiPhysicalSchema stagingPS = InteractiveInterfaceHelperWithActions
							.getStagingAreaPhysicalSchema(pActionHelper.getOdiInterface());
					OdiPhysicalSchema targetDSPS = InteractiveInterfaceHelperWithActions
							.getTargetDataStorePhysicalSchema(pActionHelper.getOdiInterface());

					// The second argument is true when the staging and target physical schemas are
					// different objects (reference comparison), i.e. a distinct connection is
					// used.
					if (!InteractiveInterfaceHelperWithActions.checkAcceptsKMTechnologies(mKM,stagingPS != targetDSPS,
							pActionHelper.getOdiInterface().getStagingArea().getLogicalSchema().getTechnology(),
							pActionHelper.getOdiInterface().getTargetDataStore().getLogicalSchema().getTechnology())) {
						throw new VetoActionException(new InterfaceExceptionMsgHandle("IKM_NOT_SUPPORTED_FOR_STAGING_TARGET_TECH"), //$NON-NLS-1$
								mKM.getName());
					}
				} else if (!InteractiveInterfaceHelperWithActions
						.checkAcceptsKMTechnologies(mKM, false, null,
								pActionHelper.getOdiInterface().getTargetDataStore().getLogicalSchema().getTechnology())) {
					throw new VetoActionException(
							new InterfaceExceptionMsgHandle("IKM_NOT_SUPPORTED_FOR_TARGET_TECH"), mKM.getName()); //$NON-NLS-1$
				}
				oldOptions = buildDetachedOptionValues(targetDataStoreHolder.getIKMOptions());
				oldKM = targetDataStoreHolder.getIKM();
				targetDataStoreHolder.setIKM((OdiIKM) mKM);
				newOptions = targetDataStoreHolder.getIKMOptions();
				
				//find the Staging
				OdiInterface.StagingArea stagingAreaHolder = targetDataStoreHolder.getOdiInterface().getStagingArea();
				// A single-connection IKM cannot read from a separate staging area on its own, so
				// the staging-area LKM must bridge staging to target.
				if (mKM !=null && 
						! ((OdiIKM) mKM).isMultiConnectionSupported() 
						&& !stagingAreaHolder.isOnTarget()){

					// Here the source technology is the staging area's and the target technology
					// is the target data store's, matching what a staging-area LKM loads between.
					OdiTechnology sourceTechnology = stagingAreaHolder.getLogicalSchema().getTechnology();
					OdiTechnology targetTechnology = targetDataStoreHolder.getLogicalSchema().getTechnology();
					
					// A null LKM or one that fails the technology check triggers automatic
					// selection; a matching LKM is kept as is.
					if (stagingAreaHolder.getLKM() == null 
							|| !InteractiveInterfaceHelperWithActions.checkAcceptsKMTechnologies(stagingAreaHolder.getLKM(), null, sourceTechnology, targetTechnology)) {
						// If the LKM is not specified or doesn't match, a matching LKM is found and selected
						OdiLKM selectedLKM = (OdiLKM) InteractiveInterfaceHelperWithActions.chooseKM(
								targetDataStoreHolder.getOdiInterface().getFolder().getProject().getCode(),
								pActionHelper.getEntityManager(), 
								sourceTechnology, 
								targetTechnology, 
								OdiLKM.class, 
								true);
						// When no candidate is found, the staging LKM is left untouched.
						if (selectedLKM != null){
							// The nested action registers its own undo actions and listener
							// notification through the same listeners. This happens before this
							// action's own undo entries are added below.
							new InterfaceActionSetKM (selectedLKM,stagingAreaHolder, KMType.LKM, new KMOptionRetainerHomonymy()).performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
						}						
					}
				}				
			} else {
				throw new InterfaceIllegalArgumentException(
						new InterfaceExceptionMsgHandle("IKM_INVALID_HOLDER_TYPE"), holder.getClass().getName()); //$NON-NLS-1$
			}
			break;
		default:
			throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("INVALID_KM_TYPE"), //$NON-NLS-1$
					mKMType.toString());
		}

		// Register the action to undo this change.
		pInterfaceUndoListener.addReverseAction(new InterfaceActionSetKM(oldKM, holder, mKMType, new KMOptionRetainerHomonymy()));
		
		// Save any old options override values
		if (oldOptions != null) {
			// oldOptions is null only when the holder returned no option list, in which case no
			// option undo actions are queued. Options at their default get a reset action;
			// overridden ones get an action restoring their saved value.
			for (IOptionValue option : oldOptions) {
				if (option.isDefaultValue()) {
					pInterfaceUndoListener
							.addReverseAction(new InterfaceActionSetKMOptionValue(holder, mKMType, option.getName()));
				} else {
					pInterfaceUndoListener.addReverseAction(new InterfaceActionSetKMOptionValue(holder, mKMType,
							option.getName(), option.getValue()));
				}
			}
		}

		/*
		 * Keep option value overrides from the former KM to move to the new one
		 * This is done according to the rules defined by the KM Option Retainer assigned to this action
		 */
		// If KMs are involved.
		if (oldKM != null && mKM != null) {
			// The retainer receives the detached old values and the live new list, so it can copy
			// overrides onto the new KM's options.
			mKMOptionRetainer.retainOptions(oldKM, oldOptions, mKM, newOptions);
		}
		
		// Only this holder is reported here. A nested LKM change reports the staging area
		// separately.
		pInterfaceActionListener.objectChanged(holder);
	}


	/**
	 * Returns a list of detached KM options
	 * 
	 * @param pOptions
	 *            original options list holding attached entities
	 * @return list of KM options holding detached entities
	 */
	public static List<IOptionValue> buildDetachedOptionValues(List<IOptionValue> pOptions) {
		// A null list yields null rather than an empty list; performAction relies on this to skip
		// the option undo loop.
		if (pOptions == null) {
			return null;
		}
		// Each entry is wrapped in order, so the copy has the same size and order as the input; an
		// empty input gives an empty list.
		List<IOptionValue> copy = new ArrayList<IOptionValue>();
		for (IOptionValue option : pOptions) {
			copy.add(new DetachedOptionValue(option));
		}
		return copy;
	}
	
	/**
	 * Duplicate of a potentially attached option value to a detached one.
	 *<p>This class is opaque.
	 */
	public static class DetachedOptionValue implements IOptionValue {

		private Object mDefaultValue;
		private String mHelp;
		private String mName;
		private ProcedureOption.OptionType mOptionType;
		private Object mValue;
		private boolean mDefaultValueBoolean;
		private Object mDefaultOptionValue;
		private Object mOptionValue;

		/**
		 * Each getter of the source is read once here. Later calls return these captured values
		 * even if the source option changes afterwards.
		 */
		public DetachedOptionValue(IOptionValue pOptionValue) {
			mDefaultValue = pOptionValue.getDefaultValue();
			mHelp = pOptionValue.getHelp();
			mName = pOptionValue.getName();
			mOptionType = pOptionValue.getOptionType();
			mValue = pOptionValue.getValue();
			// This is the is-default flag, kept apart from mDefaultValue, which holds the default
			// value itself.
			mDefaultValueBoolean = pOptionValue.isDefaultValue();
			mDefaultOptionValue = pOptionValue.getDefaultOptionValue();
			mOptionValue = pOptionValue.getOptionValue();
		}

		@Override
		public Object getDefaultValue() {
			return mDefaultValue;
		}

		@Override
		public String getHelp() {
			return mHelp;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public ProcedureOption.OptionType getOptionType() {
			return mOptionType;
		}

		@Override
		public Object getValue() {
			return mValue;
		}

		@Override
		public boolean isDefaultValue() {
			return mDefaultValueBoolean;
		}

		@Override
		public void resetToDefaultValue() {
		}

		@Override
		public void setValue(Object pValue) {
		}

		@Override
		public Object getDefaultOptionValue() {
			return mDefaultOptionValue;
		}

		@Override
		public Object getOptionValue() {
			return mOptionValue;
		}

		@Override
		public String getOptionValueString() {
			// A null option value is reported as an empty string.
			if (mOptionValue == null) {
				return ""; //$NON-NLS-1$
			}
			return mOptionValue.toString();
		}

		@Override
		public String getProcedureOptionType() {
			// This dereferences mOptionType, so a copy made from an option with a null type throws
			// NullPointerException here.
			return getOptionType().toString();
		}

	}

}
