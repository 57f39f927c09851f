package oracle.odi.domain.project;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents a designtime breakpoint on a package step or a user procedure line.
 */
public class OdiDesigntimeBreakpoint extends AbstractRepositoryEntity
{
  //==========================================================================
  // DATA MEMBERS...
  //==========================================================================
  private Number                  breakpointId;

  /**
   * New breakpoints start enabled. Hit count and stop-after start at 0 and false.
   */
  private boolean                 enabled = true;

  private int                     hitCount;

  private boolean                 stopAfter;

  private ValueHolderInterface    step;

  private ValueHolderInterface    userProcedureLine;

  //==========================================================================
  // CONSTRUCTORS...
  //==========================================================================
  private OdiDesigntimeBreakpoint()
  {
    super();

    // Both holders always exist, so isFromStep and isFromUserProcedureLine can call getValue
    // without a null check. A holder with no target returns null.
    step = new ValueHolder();
    userProcedureLine = new ValueHolder();
  }

  OdiDesigntimeBreakpoint(Step pStep)
  {
    // Only one of the two holders is filled, so a breakpoint belongs either to a step or to a
    // procedure line.
    this();

    step.setValue(pStep);
    // Links both ways: the step also points back to this breakpoint. A null pStep throws here.
    pStep.setBreakpoint(this);
  }

  OdiDesigntimeBreakpoint(OdiUserProcedureLine pUserProcedureLine)
  {
    this();

    userProcedureLine.setValue(pUserProcedureLine);
    // Links both ways: the line also points back to this breakpoint. A null line throws here.
    pUserProcedureLine.setBreakpoint(this);
  }


  //==========================================================================
  // GETTERS AND SETTERS...
  //==========================================================================
  @Override
  public Serializable getInternalId()
  {
    // Stays null until an identifier is assigned, since no code here sets breakpointId.
    return breakpointId;
  }

  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    // A breakpoint has no security container; null is returned for every instance.
    return null;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void setEnabled(boolean pEnabled)
  {
    this.enabled = pEnabled;
  }

  public int getHitCount()
  {
    return this.hitCount;
  }

  public void setHitCount(int pHitCount)
  {
    this.hitCount = pHitCount;
  }

  public boolean isStopAfter()
  {
    return this.stopAfter;
  }

  public void setStopAfter(boolean pStopAfter)
  {
    this.stopAfter = pStopAfter;
  }

  /**
   * Returns True when this breakpoint is for a step in a package.
   * @return True when this breakpoint is for a step in a package.
   */
  public boolean isFromStep()
  {
    return step.getValue() != null;
  }

  /**
   * Returns True when this breakpoint is for an OdiUserProcedureLine.
   * @return True when this breakpoint is for an OdiUserProcedureLine.
   */
  public boolean isFromUserProcedureLine()
  {
    return userProcedureLine.getValue() != null;
  }

  /**
   * Returns the Step that this breakpoint is defined for.
   * @return The Step that this breakpoint is defined for.
   */
  public Step getStep()
  {
    return (Step) step.getValue();
  }

  /**
   * Returns the OdiUserProcedureLine that this breakpoint is defined for.
   * @return The OdiUserProcedureLine that this breakpoint is defined for.
   */
  public OdiUserProcedureLine getUserProcedureLine()
  {
    return (OdiUserProcedureLine) userProcedureLine.getValue();
  }
}
