package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;

import org.springframework.util.Assert;

/**
 * Switches the order of the two specified datasets.
 * If one of the datasets is at the first position of the interface,
 * it takes the operator of the other dataset and the other dataset's
 * operator is reset.  Otherwise, all operators remain in place.
 * <br>
 * <br>
 * Note that this action may be used with a redirect mode dataset
 * or a non-redirect mode dataset.
 * <br>
 * <br>
 * Reverse Action: InterfaceActionSwitchDataSetOrders.
 *
 */
public class InterfaceActionSwitchDataSetOrders implements IInterfaceAction
{
  private DataSet mDataSet1;
  private DataSet mDataSet2;
  
  /**
   * Creates a action to switch the orders of two datasets.
   * @param pDataSet1 the first dataset
   * @param pDataSet2 the second dataset
   */
  public InterfaceActionSwitchDataSetOrders(DataSet pDataSet1, DataSet pDataSet2)
  {
    Assert.notNull(pDataSet1, "DataSet1 must not be null");
    Assert.notNull(pDataSet2, "DataSet2 must not be null");
    Assert.isTrue(pDataSet1!=pDataSet2, "Cannot switch one single dataset with itself");    
    // Normalizes the pair so mDataSet1 always has the smaller order, which the position search
    // below relies on.
    mDataSet1 = pDataSet1.getOrder() < pDataSet2.getOrder() ? pDataSet1 : pDataSet2;
    mDataSet2 = pDataSet1.getOrder() < pDataSet2.getOrder() ? pDataSet2 : pDataSet1;
  }
  
  
  @Override
  public void performAction(IInterfaceActionListener pInterfaceActionListener,
                            IInterfaceUndoListener pInterfaceUndoListener,
                            IActionHelper pActionHelper)
  {
    OdiInterface odiInterface = pActionHelper.getOdiInterface();
    int pos1 = -1;
    int pos2 = -1;
    String name1 = "";
    String name2 = "";
    DataSet[] dataSets = odiInterface.getDataSets().toArray(
      new DataSet[odiInterface.getDataSets().size()]);
    
    for (int i = 0; i < dataSets.length; i++)
    {
      // The loop stops at mDataSet2, so it only finds mDataSet1 when it comes earlier in the list;
      // if the list disagrees with the order values, pos1 stays -1 and the first exception is
      // thrown.
      if (dataSets[i] == mDataSet1)
      {
        pos1 = i;
      }
      else if (dataSets[i] == mDataSet2)
      {
        pos2 = i;
        break;
      }
    }
    if ( pos1 == -1 )
    {
      throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("ORDER_SWITCH_DS1_NOTFOUND"));
    }
    if ( pos2 == -1 )
    {
      throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("ORDER_SWITCH_DS2_NOTFOUND"));
    }

    // Only the dataset at position 0 carries no operator, so its operator and its neighbour's are
    // traded.
    if ( pos1 == 0 )
    {
      mDataSet1.setOperator(mDataSet2.getOperator());
      mDataSet2.resetOperator();   
    }
    else if ( pos2 == 0 )
    {
      mDataSet2.setOperator(mDataSet1.getOperator());
      mDataSet1.resetOperator();      
    }
    
    
    //movement
    if (OdiInterface.isRedirectMode())
    {
      //Swap order values of datasets before moving.
      int firstOrder = mDataSet1.getOrder();
      mDataSet1.setOrder(mDataSet2.getOrder());
      mDataSet2.setOrder(firstOrder);
      // Moving mDataSet2 to the lower index first keeps pos2 pointing at the slot mDataSet1 must
      // take.
      odiInterface.moveDataSet(mDataSet2, pos1);
      odiInterface.moveDataSet(mDataSet1, pos2);
      
    }
    else
    {
      // Removes the later dataset first so the earlier one's index does not shift before it is
      // removed; adding at pos1 first keeps pos2 valid.
      odiInterface.removeDataSet(mDataSet2);      
      odiInterface.removeDataSet(mDataSet1);
      //Swap order values before adding to odiInterface.
      int firstOrder = mDataSet1.getOrder();
      mDataSet1.setOrder(mDataSet2.getOrder());
      mDataSet2.setOrder(firstOrder);
      odiInterface.addDataSet(mDataSet2, pos1);
      odiInterface.addDataSet(mDataSet1, pos2);
    }
    pInterfaceActionListener.objectChanged(mDataSet1);
    pInterfaceActionListener.objectChanged(mDataSet2);
    // The swap undoes itself, so the reverse action is the same swap on the same two datasets.
    pInterfaceUndoListener.addReverseAction(new InterfaceActionSwitchDataSetOrders(mDataSet1, mDataSet2));
  }
}
