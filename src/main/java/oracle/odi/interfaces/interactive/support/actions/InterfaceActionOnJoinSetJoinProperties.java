package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

import org.springframework.util.Assert;

/**
 * Changes the ordered flag, the inner, cross or natural type and, for inner joins only, the two
 * outer flags of a Join, recording one reverse action when anything changed.
 */
public class InterfaceActionOnJoinSetJoinProperties implements IInterfaceAction {

	/** The possible types of join */
	public static enum JoinType {

		/** A regular inner join. */
		INNER,

		/** A cross join between the joined DataSets. */
		CROSS,

		/** A natural join, made on the intersection between the joined DataSets */
		NATURAL
	}

	private Join mJoin;

	private JoinType mJoinType;

	private boolean mOrdered;

	private boolean mOuter1;

	private boolean mOuter2;

	/**
	 * Constructor of the interface action
	 * 
	 * @param pJoin the Join to change
	 * @param pJoinType the new join type
	 * @param pOrdered the new indicator ordered
	 */
	public InterfaceActionOnJoinSetJoinProperties(Join pJoin, JoinType pJoinType, boolean pOrdered) {
		// Both checks run before any field is set, so an action never holds a null join or join
		// type.
		Assert.notNull(pJoin, "Join must not be null");
		Assert.notNull(pJoinType, "Join Type must not be null");
		mJoin = pJoin;
		mJoinType = pJoinType;
		mOrdered = pOrdered;

	}

	/**
	 * Constructor of the interface action for an inner join
	 * 
	 * @param pJoin the Join to change
	 * @param pOrdered the new indicator ordered
	 * @param pOuter1 the new indicator outer1
	 * @param pOuter2 the new indicator outer2
	 */
	public InterfaceActionOnJoinSetJoinProperties(Join pJoin, boolean pOrdered, boolean pOuter1, boolean pOuter2) {
		// Only this constructor sets the outer flags; the other one leaves both false.
		this(pJoin, JoinType.INNER, pOrdered);
		mOuter1 = pOuter1;
		mOuter2 = pOuter2;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Handles ordered, the inner-cross-natural join status and inner outer state changes
	 */
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		boolean oneChange = false;

		// Cross wins over natural if both flags are set; a join with neither flag counts as inner.
		JoinType oldJoinType = mJoin.isCross() ? JoinType.CROSS : (mJoin.isNatural() ? JoinType.NATURAL : JoinType.INNER);
		boolean oldOrdered = mJoin.isOrdered();

		IInterfaceAction reverseAction;
		// The reverse action is built from the state before any change, because the join is
		// mutated in place below.
		if (oldJoinType.equals(JoinType.INNER)) {
			reverseAction = new InterfaceActionOnJoinSetJoinProperties(mJoin, oldOrdered, mJoin.isOuter1(), mJoin.isOuter2());
		} else {
			reverseAction = new InterfaceActionOnJoinSetJoinProperties(mJoin, oldJoinType, oldOrdered);
		}

		if (oldOrdered != mOrdered) {
			mJoin.setOrdered(mOrdered);
			// An ordered join whose clause order is -1 gets a default order through a nested
			// action that receives the same listeners.
			if (mOrdered && mJoin.getClauseOrder() == -1) {
				IInterfaceAction actionOrder = new InterfaceActionOnGenericClauseSetDefaultOrder(mJoin);
				actionOrder.performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
			}
			oneChange = true;
		}

		if (!mJoinType.equals(JoinType.INNER)) {
			// we want to switch to a cross or natural join
			if (!mJoinType.equals(oldJoinType)) {
				// A cross or natural join needs both datastores attached; otherwise the switch is
				// vetoed.
				if (mJoin.getAttachedDataStore1() == null || mJoin.getAttachedDataStore2() == null) {
					throw new VetoActionException(new InterfaceExceptionMsgHandle("JOIN_CROSSJOIN_TRANSFORM_UNATTACHED_DS"));
				}

				// Existing SQL text is kept, rewrapped as an expression with no cross references
				// and no group type.
				if (mJoin.getSql() != null && mJoin.getSql().length() > 0) {
					mJoin.setSqlExpression(new Expression(mJoin.getSql(), new CrossRef[0], Expression.SqlGroupType.NONE));
				}
				if (mJoinType.equals(JoinType.CROSS)) {
					mJoin.setCross(true);
				} else if (mJoinType.equals(JoinType.NATURAL)) {
					mJoin.setCross(false);
					mJoin.setNatural(true);
				} else {
					throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("INVALID_JOIN_TYPE"), mJoinType);
				}
				oneChange = true;
			}
		} else {
			// otherwise, we want to switch to a regular join

			if (!mJoinType.equals(oldJoinType)) {
				// Clear whichever flag made the join non-inner.
				if (mJoin.isCross()) {
					mJoin.setCross(false);
				} else if (mJoin.isNatural()) {
					mJoin.setNatural(false);
				} else {
					throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("UNEXPECTED_JOIN_STATE"));
				}

				if (!oldJoinType.equals(JoinType.INNER)) {
					// The old text is read before the expression is cleared, so the listener gets
					// the previous SQL and the new empty text.
					String oldExpression = mJoin.getSql();
					mJoin.setSqlExpression(null);
					pInterfaceActionListener.textChanged(ExecutableTextHolderFactory.getExecutableTextHolderFor(mJoin), "", oldExpression);
				}
				oneChange = true;
			}

			if (mJoin.isOuter1() != mOuter1) {
				mJoin.setOuter1(mOuter1);
				oneChange = true;
			}

			if (mJoin.isOuter2() != mOuter2) {
				mJoin.setOuter2(mOuter2);
				oneChange = true;
			}
		}

		// Notify the change and register the reverse action
		if (oneChange) {
			pInterfaceActionListener.objectChanged(mJoin);
			pInterfaceUndoListener.addReverseAction(reverseAction);
		}

	}

}
