package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

import org.springframework.util.Assert;

/**
 * Implements an action on a {@link DataSet}
 * that sets its order.
 *
 */
public class InterfaceActionOnDataSetSetOrder implements IInterfaceAction {
	/**
	 * Class field to hold a reference to 
	 * the DataSet object that this action would handle.
	 */
	private DataSet mDataSet;
	
	/**
	 * Class field to hold a order value that would be set
	 * to this a single DataSet object.
	 */
	private int mOrder;
	
	/**
	 * Constructor.
	 * Sets the Data Set that it works on and 
	 * the order value so that it can be used in performAction().
	 * 
	 * @param pDataSet			Data Set that this action is to implemented on.	
	 * @param pOrder			order value of pDataSet that would be set.
	 */
	public InterfaceActionOnDataSetSetOrder(final DataSet pDataSet, final int pOrder) {
		Assert.notNull(pDataSet, "DataSet must not be null");
		// Zero is accepted; only negative orders are rejected before any state is touched.
		Assert.isTrue(pOrder >= 0, "Order must be a positive number");
		mDataSet = pDataSet;
		mOrder = pOrder;
	}
	
	/**
	 * Implementation of method declared in interface IInterfaceAction.
	 * 
	 * @param pInterfaceActionListener	Listener for all interface events.		
	 * @param pInterfaceUndoListener	Listener for undo/redo support.
	 * @param pActionHelper				Interface where helper methods could be provided.
	 */
	@Override
	public void performAction(final IInterfaceActionListener pInterfaceActionListener,
			final IInterfaceUndoListener pInterfaceUndoListener,
			final IActionHelper pActionHelper) {
		// nothing to do if the order is unchanged
		if (mOrder == mDataSet.getOrder()) {
			return;
		}
		
		// The interface's data sets are copied into an array so they can be indexed by position;
		// the first element is the one that carries no operator.
		OdiInterface odiInterface = mDataSet.getInterface();
		DataSet[] dataSets = odiInterface.getDataSets().toArray(new DataSet[odiInterface.getDataSets().size()]);
		
		// With a single data set there is no neighbour to reorder against or exchange an operator
		// with, so only the order value changes.
		if (dataSets.length > 1) {
			// check if given order is already used
			for (int i = 0; i < dataSets.length && mOrder >= dataSets[i].getOrder(); i++) {
				if (dataSets[i].getOrder() == mOrder) {
					throw new VetoActionException(
							new InterfaceExceptionMsgHandle("DATASET_ORDER_ALREADY_USED"),
							mOrder
							);
				}
			}
			
			// Whether the moved data set currently leads the list decides which data set has to
			// give up or take over the operator.
			boolean firstDataSet = mDataSet.equals(dataSets[0]);
			// In redirect mode the list is not rearranged; only the operators are exchanged so
			// that the leading data set still has none.
			if (!OdiInterface.isRedirectMode()) {
				// move the DataSet to its new position in the interface's list
				odiInterface.removeDataSet(mDataSet);
				
				// Re-read after removal, so index 0 is the first remaining data set and the insert
				// index counts only the others.
				dataSets = odiInterface.getDataSets()
								.toArray(new DataSet[odiInterface.getDataSets().size()]);
				
				if (mOrder >= dataSets[0].getOrder()) {
					// new Order doesn't come before the first remaining DataSet
					for (int i = dataSets.length - 1; i >= 0; i--) {
						if (mOrder > dataSets[i].getOrder()) {
							// insert DataSet only after the position,
							// where an other DataSet with smaller order than the given order.
							odiInterface.addDataSet(mDataSet, i + 1);

							if (firstDataSet) {
								mDataSet.setOperator(dataSets[0].getOperator());
								dataSets[0].resetOperator();
								pInterfaceActionListener.objectChanged(dataSets[0]);
							}
							break;
						}
					}
				} else {
					// insert DataSet before the first DataSet as a new beginning
					odiInterface.addDataSet(mDataSet, 0);
					// The old first data set takes over the moved set's operator, since it now
					// follows the new leader; the leader then has its operator reset.
					dataSets[0].setOperator(mDataSet.getOperator());
					pInterfaceActionListener.objectChanged(dataSets[0]);
					mDataSet.resetOperator();
				}
			} else {
				// A data set other than the first moving in front of the first one becomes the
				// leader, so it hands its operator to the old first set.
				if ((!firstDataSet) && (mOrder < dataSets[0].getOrder())) {
					// set operator to the first DataSet of its because it will come  now first.
					dataSets[0].setOperator(mDataSet.getOperator());
					mDataSet.resetOperator();
				}
				
				// first Data Set coming to the second position
				if (firstDataSet && (mOrder > dataSets[1].getOrder())) {
					// The leading set dropping behind the second one takes the second set's
					// operator, and the second set, now leading, has its operator reset.
					mDataSet.setOperator(dataSets[1].getOperator());
					dataSets[1].resetOperator();
					pInterfaceActionListener.objectChanged(dataSets[1]);
				}
			}
		}
		
		// add reverse action restoring the previous order
		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnDataSetSetOrder(mDataSet, mDataSet.getOrder()));
		
		// The undo action above captured the old order, so the order is written only after it is
		// registered.
		mDataSet.setOrder(mOrder);
		pInterfaceActionListener.objectChanged(mDataSet);
	}
}
