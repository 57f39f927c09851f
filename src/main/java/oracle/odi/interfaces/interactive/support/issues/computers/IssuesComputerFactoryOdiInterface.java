/*
 * Picks the issues computer for an interface sub-component by its runtime type, testing instanceof
 * in a fixed order and returning a new computer on each call; any other type ends in an
 * InterfaceIllegalArgumentException.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputerFactory;

public class IssuesComputerFactoryOdiInterface
  implements IIssuesComputerFactory
{
  public IssuesComputerFactoryOdiInterface()
  {
  }

  /**
   * The first instanceof test that matches wins, so an object matching two branches gets the
   * computer of the earlier one.
   */
  public IIssuesComputer getIssuesComputer(IInterfaceSubComponent pSubComponent)
  {
    if(pSubComponent instanceof OdiInterface)
    {
      return new IssuesComputerOdiInterface();
    }
    else if(pSubComponent instanceof DataSet)
    {
      // The data set computer flags multiple journalized or same-alias source datastores,
      // unconnected datastore groups and invalid ordered source joins.
      return new IssuesComputerDataSet();
    }
    else if(pSubComponent instanceof SourceDataStore)
    {
      return new IssuesComputerSourceDataStore();
    }
    else if(pSubComponent instanceof Filter)
    {
      return new IssuesComputerFilter();
    }
    else if(pSubComponent instanceof Join)
    {
      return new IssuesComputerJoin();
    }
    else if(pSubComponent instanceof OdiInterface.StagingArea)
    {
      return new IssuesComputerStagingArea();
    }
    else if(pSubComponent instanceof OdiInterface.TargetDataStore)
    {
      return new IssuesComputerTargetDataStore();
    }
    else if(pSubComponent instanceof SourceSet)
    {
      return new IssuesComputerSourceSet();
    }
    else if(pSubComponent instanceof TargetMapping)
    {
      return new IssuesComputerTargetMapping();
    }
    else if(pSubComponent instanceof TargetColumn)
    {
      return new IssuesComputerTargetColumn();
    }
    else
    {
      // A null argument fails every instanceof test and reaches this line, where getClass() raises
      // a NullPointerException rather than the illegal-argument exception.
      throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("ISSUES_UNMANAGED_TYPE"),pSubComponent.getClass().getName());
    }
  }
}
