/*
 * Carries the value one variable takes when a schedule starts its job, linked to its OdiSchedule
 * through a value holder. The constructor stores the value's text in longTextValue for LONG_TEXT
 * variables and in value otherwise, and getValue reads whichever field matches the type. Identity
 * is the schedule id plus the variable name, so it exists only once the schedule has an id.
 * Security checks follow the owning schedule.
 */
package oracle.odi.domain.runtime.scheduling;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The value given to a variable when a schedule starts its job (table SNP_VAR_PLAN_AGENT).
 * Long text values are kept apart from the others.
 */
public final class OdiJobStartupParam extends AbstractRepositoryEntity {

  /**
   * The holder starts empty, so the constructor can set the schedule straight away.
   */
  private ValueHolderInterface schedule = new ValueHolder();

  private String name;

  private VariableType type;

  private String value;

  private String longTextValue;

  private OdiJobStartupParam() {
  }

  /**
   * Package-private; OdiSchedule.createJobStartupParam calls this and also adds the result to the
   * schedule's list.
   */
  OdiJobStartupParam(OdiSchedule pSchedule, String pName, VariableType pType, Object pValue) {
    this.schedule.setValue(pSchedule);
    this.name = pName;
    this.type = pType;
    // Any object is kept as its toString text, and null stays null.
    String text = pValue == null ? null : pValue.toString();
    if (pType == VariableType.LONG_TEXT) {
      this.longTextValue = text;
    } else {
      this.value = text;
    }
  }

  @Override
  public Serializable getInternalId() {
    OdiSchedule sched = getSchedule();
    if (sched == null || sched.getScheduleId() == null) {
      return null;
    }
    // Composite key as an array; for example, schedule 12 and variable "X" give {12, "X"}.
    return new Serializable[] { sched.getScheduleId(), name };
  }

  @Override
  public IRepositoryEntity getSecurityContainer() {
    return getSchedule();
  }

  public OdiSchedule getSchedule() {
    return (OdiSchedule) ValueHolderHelper.getValue(schedule);
  }

  public String getName() {
    return name;
  }

  public VariableType getType() {
    return type;
  }

  public String getValue() {
    return type == VariableType.LONG_TEXT ? longTextValue : value;
  }
}
