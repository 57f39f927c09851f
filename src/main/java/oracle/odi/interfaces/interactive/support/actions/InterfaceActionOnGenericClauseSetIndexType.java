package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

import org.springframework.util.Assert;

/**
 * IInterfaceAction implementation that sets the index type of the generic clause (filter or join). Bases on the enum IndexTypeNumber the corresponding index type will be set (one or two).
 */
public class InterfaceActionOnGenericClauseSetIndexType extends InterfaceActionOnGenericClauseAbstract {

  /**
   * Class field to hold the index type
   * that is to be set for the generic clause
   */
  private OdiIndexType mIndexType;

  /**
   * Class field to hold the index type to modify.
   */
  private IndexTypeNumber mIndexTypeNumber;

  /**
   * Constructor.
   * @param pGenericClause Clause on which the index type should be set.
   * @param pIndexType   IndexType to set.
   * @param pIndexTypeNumber Determines the index type number (one or two)
   * 
   */
  public InterfaceActionOnGenericClauseSetIndexType(final GenericClause pGenericClause, final OdiIndexType pIndexType, final IndexTypeNumber pIndexTypeNumber) {
    super(pGenericClause);

    // Null is allowed and clears the chosen index type slot.
    mIndexType = pIndexType;

    Assert.notNull(pIndexTypeNumber, "IndexTypeNumber should not be null");
    mIndexTypeNumber = pIndexTypeNumber;
  }

  @Override
  public void performAction(final IInterfaceActionListener pInterfaceActionListener, final IInterfaceUndoListener pInterfaceUndoListener,
                            final IActionHelper pActionHelper) {

    // The old value comes from the same slot that is about to be written, so the undo action
    // restores exactly that slot.
    OdiIndexType oldIndexType = mIndexTypeNumber.equals(IndexTypeNumber.ONE) ? mGenericClause.getIndexType1() : mGenericClause.getIndexType2();

    switch (mIndexTypeNumber) {
      case ONE:
        mGenericClause.setIndexType1(mIndexType);
        break;
      case TWO:
        mGenericClause.setIndexType2(mIndexType);
        break;
    }

    pInterfaceActionListener.objectChanged(mGenericClause);
    pInterfaceUndoListener.addReverseAction(new InterfaceActionOnGenericClauseSetIndexType(mGenericClause, oldIndexType, mIndexTypeNumber));
  }

  /**
   * Defines the enum values for index types. Possible values of index type are ONE or TWO.
   */
  public static enum IndexTypeNumber {
    /**
     * ONE selects the clause's first index type slot and TWO the second.
     */
    ONE, TWO
  };
}
