package oracle.odi.domain.project;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Step on a datastore, holding either a control action (CD) or a journalize action (JD). The
 * action's options are flattened into fields of this step and rebuilt as a new action object on
 * every getAction call.
 */
public class StepDataStore extends Step {

	/**
	 * This property indicates that this step is a control datastore step. Value :
	 * CD
	 */
	private static final String CONTROL_ACTION_VALUE = "CD";

	/**
	 * This property indicates that this step is a journalize datastore step. Value :
	 * JD
	 */
	private static final String JOURNALIZE_ACTION_VALUE = "JD";

	private boolean controlDeleteErrors = false;

	private boolean createJournal = false;

	private boolean createSubscribers = false;

	private boolean dropJournal = false;

	private boolean dropSubscribers = false;

	private ValueHolderInterface subscriberList = new ValueHolder();

	private boolean extendWindow = false;

	private boolean purgeJournal = false;

	/**
	 * Private constructor for hydration
	 */
	private StepDataStore() {

	}

	/**
	 * Constructor
	 * 
	 * @param pPackage
	 *            The parent package of the step
	 * @param pDataStore
	 *            The datastore linked to the step
	 * @param pName
	 *            The step's name
	 */
	public StepDataStore(final OdiPackage pPackage, final OdiDataStore pDataStore, final String pName) {
		// 1-Construct Step
		super(pPackage, pName);

		// 2-Define Data Store step action
		if (pDataStore.isShortcut()) {
			// The shortcut is kept only when one is given; the datastore link always holds the
			// resolved real object.
			setDataStoreShortcut(pDataStore);
		}
		setDataStore(pDataStore.getRealObject());
		// New datastore steps default to a control action with controlDeleteErrors off.
		setAction(new ControlDataStore(false));
	}

	/**
	 * @return return the Datastore
	 */
	public OdiDataStore getDataStore() {
		return (OdiDataStore) ValueHolderHelper.getValue(dataStore);
	}

	/**
	 * Set the datastore
	 * 
	 * @param pDatastore
	 *            The datastore linked to the step
	 */
	protected void setDataStore(final OdiDataStore pDatastore) {
		Assert.notNull(pDatastore, "Datastore"); //$NON-NLS-1$
		dataStore.setValue(pDatastore);
	}

	/**
	 * @return return the Datastore shortcut.
	 */
	public OdiDataStore getDataStoreShortcut() {
		return (OdiDataStore) ValueHolderHelper.getValue(dataStoreShortcut);
	}

	/**
	 * Set the datastore shortcut.
	 * 
	 * @param pDatastore
	 *            The datastore linked to the step that is a shortcut. Null if this
	 *            isn't a shortcut
	 */
	protected void setDataStoreShortcut(final OdiDataStore pDatastore) {
		dataStoreShortcut.setValue(pDatastore);
	}

	/**
	 * Return the action of this step. A control step gives a Control action; a
	 * journalize step gives a consistent journalize action when the datastore's
	 * model uses consistent journalization, and a simple journalize action
	 * otherwise.
	 * 
	 * @return The action of the step.
	 */
	public IDataStoreAction getAction() {
		// Only the stored code tells control apart from journalize. For JD, the journalize kind is
		// chosen from the current model setting, not from what was stored, so changing the model's
		// journalization mode changes the action returned.
		if (action.equals(CONTROL_ACTION_VALUE)) {
			return new ControlDataStore(this);
		} else if (getDataStore().getModel().isConsistantJournalize()) {
			return new ConsistentJournalizeDataStore(this);
		} else {
			return new SimpleJournalizeDataStore(this);
		}
	}

	/**
	 * Set the datastore action
	 * 
	 * @param pDatastoreAction
	 *            The generic action that is set on the step
	 */
	public void setAction(final IDataStoreAction pDatastoreAction) {
		Assert.notNull(pDatastoreAction, "datastoreAction"); //$NON-NLS-1$
		if (pDatastoreAction instanceof ControlDataStore) {
			final ControlDataStore controlAction = (ControlDataStore) pDatastoreAction;
			action = CONTROL_ACTION_VALUE;
			// Set attributes from Control Action
			controlDeleteErrors = controlAction.isControlDeleteErrors();
		} else if (pDatastoreAction instanceof ConsistentJournalizeDataStore) {
			final ConsistentJournalizeDataStore journalizeAction = (ConsistentJournalizeDataStore) pDatastoreAction;
			action = JOURNALIZE_ACTION_VALUE;
			// Set attributes from Consistant Journalize Action
			createJournal = journalizeAction.isCreateJournal();
			dropJournal = journalizeAction.isDropJournal();
			extendWindow = journalizeAction.isExtendWindow();
			purgeJournal = journalizeAction.isPurgeJournal();
		} else {
			final SimpleJournalizeDataStore journalizeAction = (SimpleJournalizeDataStore) pDatastoreAction;
			action = JOURNALIZE_ACTION_VALUE;
			// Set attributes from Simple Journalize Action
			createJournal = journalizeAction.isCreateJournal();
			createSubscribers = journalizeAction.isCreateSubscriber();
			dropJournal = journalizeAction.isDropJournal();
			dropSubscribers = journalizeAction.isDropSubscriber();
			// Subscribers are kept as a single formatted text and parsed back into an array when
			// the action is rebuilt.
			WorkText.setText(subscriberList, WorkTextOrig.CDC_SUBSCRIBERS,
					CdcSubscribersUtils.formatSubscribers(journalizeAction.getSubscribers()));

		}

	}

	/**
	 * It is a step action that test the consistency of the datastores that are to
	 * be integrated..
	 */
	public static class ControlDataStore implements IDataStoreAction {

		private boolean controlDeleteErrors = false;

		/**
		 * Constructor
		 * 
		 * @param pStepDatastore
		 *            The step linked to the action
		 */
		protected ControlDataStore(final StepDataStore pStepDatastore) {
			// Reads the step's private field directly; this is a snapshot, so later changes to the
			// step are not seen.
			controlDeleteErrors = pStepDatastore.controlDeleteErrors;
		}

		/**
		 * Constructor
		 * 
		 * @param pControlDeleteErrors
		 *            True if the action has to control the consistency of the
		 *            datastore errors that are to be removed. False otherwise.
		 */
		public ControlDataStore(final boolean pControlDeleteErrors) {
			controlDeleteErrors = pControlDeleteErrors;
		}

		/**
		 * @return Value of controlDeleteErrors.
		 */
		public boolean isControlDeleteErrors() {
			return controlDeleteErrors;
		}

	}

	/**
	 * It is a step action that journalizes the datastore using consistent
	 * journalization.
	 */
	public static class ConsistentJournalizeDataStore implements IDataStoreAction {

		private boolean createJournal = false;

		private boolean dropJournal = false;
		private boolean extendWindow;
		private boolean purgeJournal;

		/**
		 * Constructor
		 * 
		 * @param pStepDatastore
		 *            The step linked to the action
		 */
		protected ConsistentJournalizeDataStore(final StepDataStore pStepDatastore) {
			// The step fields are passed to the public constructor in the same order: create,
			// drop, extend window, purge.
			this(pStepDatastore.createJournal, pStepDatastore.dropJournal, pStepDatastore.extendWindow, pStepDatastore.purgeJournal);
		}

		public ConsistentJournalizeDataStore(boolean pInstallJournalization, boolean pUninstallJournalization, boolean pExtendWindow, boolean pPurgeJournal) {
			createJournal = pInstallJournalization;
			dropJournal = pUninstallJournalization;
			extendWindow = pExtendWindow;
			purgeJournal = pPurgeJournal;
		}

		public boolean isExtendWindow() {
			return extendWindow;
		}

		public boolean isPurgeJournal() {
			return purgeJournal;
		}

		/**
		 * true if the step should create a journal, false otherwise.
		 * 
		 * @return Creating a journal
		 */
		public boolean isCreateJournal() {
			return createJournal;
		}

		/**
		 * True if the step should drop the specified journal, false otherwise.
		 * 
		 * @return Dropping the journal
		 */
		public boolean isDropJournal() {
			return dropJournal;
		}

	}

	/**
	 * It is a step action that journalizes the datastore using simple
	 * journalization.
	 */
	public static class SimpleJournalizeDataStore implements IDataStoreAction {

		private boolean createJournal = false;

		private boolean createSubscriber = false;

		private boolean dropJournal = false;

		private boolean dropSubscriber = false;

		private String[] subscribers;

		/**
		 * Constructor
		 * 
		 * @param pDatastore
		 *            The step linked to the action
		 */
		protected SimpleJournalizeDataStore(final StepDataStore pDatastore) {
			createJournal = pDatastore.createJournal;
			createSubscriber = pDatastore.createSubscribers;
			dropJournal = pDatastore.dropJournal;
			dropSubscriber = pDatastore.dropSubscribers;
			// The array is rebuilt from the stored subscriber text each time, so edits to it do
			// not change the step.
			subscribers = CdcSubscribersUtils.parseSubscribers(WorkText.getText(pDatastore.subscriberList));
		}

		/**
		 * Constructor
		 * 
		 * @param pCreateJournal
		 *            True if the action has to create a journal
		 * @param pCreateSubscriber
		 *            True if the action has to create a subscriber
		 * @param pDropJournal
		 *            True if the action has to drop existing journals
		 * @param pDropSubscriber
		 *            True if the action has to drop existing subscribers
		 * @param pSubscribers
		 *            The subscribers list for the action
		 */
		public SimpleJournalizeDataStore(final boolean pCreateJournal, final boolean pCreateSubscriber, final boolean pDropJournal, final boolean pDropSubscriber,
				final String[] pSubscribers) {
			createJournal = pCreateJournal;
			createSubscriber = pCreateSubscriber;
			dropJournal = pDropJournal;
			dropSubscriber = pDropSubscriber;
			subscribers = pSubscribers;
		}

		/**
		 * true if the step should create a journal, false otherwise.
		 * 
		 * @return Creating a journal
		 */
		public boolean isCreateJournal() {
			return createJournal;
		}

		/**
		 * True if the step should create a subscriber, false otherwise
		 * 
		 * @return Creating a subscriber
		 */
		public boolean isCreateSubscriber() {
			return createSubscriber;
		}

		/**
		 * True if the step should drop the specified journal, false otherwise.
		 * 
		 * @return Dropping the journal
		 */
		public boolean isDropJournal() {
			return dropJournal;
		}

		/**
		 * True if the step should drop the specified subscribers, false otherwise
		 * 
		 * @return Dropping subscribers
		 */
		public boolean isDropSubscriber() {
			return dropSubscriber;
		}

		/**
		 * @return Subscribers name that are linked to the action
		 */
		public String[] getSubscribers() {
			return subscribers;
		}

	}

	/**
	 * Interface that represents a StepDatastore action
	 */
	public interface IDataStoreAction {
	}

}
