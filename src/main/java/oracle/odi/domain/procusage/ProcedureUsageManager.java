package oracle.odi.domain.procusage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.IProcedureUser;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.ProcedureOption;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Abstract class represents utility class for optimal handling
 * of OdiProceduresUsage object.
 * Use subclasses to get a concrete implementation.
 */
public abstract class ProcedureUsageManager
{
  /**
   * The owner of the procedure usage
   */
  private IProcedureUser owner;
  
  /**
   * Implementation of IOptionValue that dynamicaly forward to 
   * the current overriden option value of the associated ProcedureOption
   */
  public class DynOptionValue implements IOptionValue
  {
    /**
     * Holds no value of its own. Every read and write goes through the enclosing manager's
     * overridden-option list, so it always shows the current state of the owner.
     */
    private ProcedureOption procOption;
    
    /**
     * Constructor of DynOptionValue.
     * 
     * @param pOption procedure option
     */
    public DynOptionValue(final ProcedureOption pOption) 
    {
      procOption = pOption;
    }

    /**
     * Returns default value from procedure option
     * 
     * @return default value from procedure option
     */
    public Object getDefaultValue() 
    {
      return procOption.getDefaultValue();
    }
    
    /**
     * Returns default option value from procedure option
     * 
     * @return Default option value.
     *
     */
    public Object getDefaultOptionValue()
    {
      return procOption.getDefaultOptionValue();
    }
    
    /**
     * Returns help field from procedure option
     * 
     * @return help field from procedure option
     */
    public String getHelp() 
    {
      return procOption.getHelp();
    }
    
    /**
     * Returns name field from procedure option
     * 
     * @return name field from procedure option
     */
    public String getName() 
    {
      return procOption.getName();
    }

    /**
     * Returns true if this option value 
     * is the default value of the associated procedure option
     */
    public boolean isDefaultValue() 
    {
      // An option is at its default exactly when no OverridenOption in the list matches it by
      // equals.
      return !hasOverridenValue(procOption);
    }

    /**
     * Set this options value to the default value of 
     * the associated procedure option
     */
    public void resetToDefaultValue() 
    {
      // The matching OverridenOption is moved to the reuse list instead of being dropped. Nothing
      // happens if none matches.
      removeOverridenValue(procOption);
    }

    /**
     * Sets new option value
     */
    public void setValue(final Object pValue)
    {
      setOverridenValue(procOption, pValue);
    }
    
    /**
     * Returns value of option
     */
    public Object getValue() 
    {
      // The check comes first because getOverridenValue also returns null when there is no match.
      // Without it, an override set to null could not be told apart from no override.
      if (hasOverridenValue(procOption))
      {
        return getOverridenValue(procOption);
      }
      return getDefaultValue();
    }
    
    public ProcedureOption.OptionType getOptionType()
    {
      return procOption.getOptionType();   
    }

    /**
     * Returns option value, the overriden one if any,
     * otherwise the default option value
     * 
     * @return option value.
     *
     */
    public Object getOptionValue()
    {
      // The same two-step lookup as getValue, applied to the option value instead of the value.
      if (hasOverridenValue(procOption))
      {
        return getOverridenOptionValue(procOption);
      }
  
      return getDefaultOptionValue();
    }

    /**
     * Returns a String representation of the option value.
     * 
     * @return String option value, empty if there is no value.
     *
     */
    public String getOptionValueString()
    {      
      // A missing option value gives an empty string, not the text "null".
      Object optValue = getOptionValue();
      if (optValue == null)
      {
        return "";
      }
      return optValue.toString();
    }

    /**
     * Returns a String representation of the option type.
     * 
     * @return String option type.
     *
     */

    public String getProcedureOptionType()
    {
      return getOptionType().toString();
    }

    /**
     * Returns a Set(string) representation the possible values of the option.
     * 
     * @return Set(String) option.
     *
     */

    public Set<String> getChoiceOptionValues()
    {
      return procOption.getChoiceOptionValues();
    }

    /**
     * Sets a new set of Options.
     * 
     * @param optionValueList possible values of the option
     *
     */

    public void setChoiceOptionValues(final Set<String> optionValueList)
    {
      procOption.setChoiceOptionValues(optionValueList);
    }
    
    public void setDefaultValue(final Object pValue, Set<String> optionValueList)
    {
      procOption.setDefaultValue(pValue, optionValueList);
    }
  }

  /**
   * Optimization -> reuse already created objects
   * when overriden options are reset
   */
  private List<OverridenOption> garbageOverridenOption = new ArrayList<OverridenOption>();
  
  public ProcedureUsageManager(final IProcedureUser pOwner)
  {
    owner = pOwner;
  }

  /**
   * Abstract method which returns list of overriden option using this object
   */
  protected abstract List<OverridenOption> getOverridenOptionList();

  /**
   * Return the procedure used using the current user procedure
   * @param pProcedureValueHolder
   * @return OdiProcedure
   */
  public OdiProcedure getProcedure(final ValueHolderInterface pProcedureValueHolder)
  {
    return (OdiProcedure) ValueHolderHelper.getValue(pProcedureValueHolder);
  }

  /**
   * Sets the used procedure for this user procedure
   */
  public void setProcedure(final ValueHolderInterface pProcedureValueHolder, final OdiProcedure pProcedure)
  {
    OdiProcedure previousProcedure = getProcedure(pProcedureValueHolder);
    // Setting the same procedure again (by equals) changes nothing, so existing overrides survive.
    if (previousProcedure == null || !previousProcedure.equals(pProcedure))
    {
      
      if (previousProcedure != null)
      {
              
          // Overrides are kept only when the previous procedure is an OdiUserProcedure that is a
          // shortcut.
          boolean isShortcut = false;
          
          if (previousProcedure instanceof OdiUserProcedure)
          {
            OdiUserProcedure oproc = (OdiUserProcedure)previousProcedure;
            if (oproc.isShortcut())
            {
                isShortcut = true;
            }
          }
          
          // Overriden values of a shortcut's options are kept
          if (!isShortcut)
          {        
            // Overrides of the old procedure's options are cleared before the switch. If the new
            // procedure has equal options, they start at their defaults rather than inheriting the
            // old values.
            Collection previousOptions = previousProcedure.getOptions();
            Iterator iter = previousOptions.iterator();
            while (iter.hasNext())
            {
              ProcedureOption option = (ProcedureOption) iter.next();
              removeOverridenValue(option);
            }
          }
      }
      // The holder is written only when the procedure actually changes.
      pProcedureValueHolder.setValue(pProcedure);
    }
  }

  /**
   * Sets the used procedure and returns it
   */
  public OdiProcedure setProcedure(final OdiProcedure previousProcedure, final OdiProcedure pProcedure)
  {
    // Unlike the holder-based variant, this one clears overrides even for shortcuts. The caller
    // must keep the returned procedure, since nothing is stored here.
    if (previousProcedure == null || !previousProcedure.equals(pProcedure))
    {
      if (previousProcedure != null)
      {
        Collection previousOptions = previousProcedure.getOptions();
        Iterator iter = previousOptions.iterator();
        while (iter.hasNext())
        {
          ProcedureOption option = (ProcedureOption) iter.next();
          removeOverridenValue(option);
        }
      }
      
      return pProcedure;
    }
    return previousProcedure;
  }


  /**
   * Sets new option value
   */
  protected void setOverridenValue(final ProcedureOption pOption, final Object pValue)
  {
    // The search order is: update an override already in the list, else revive one from the reuse
    // list, else create one. This keeps at most one entry per option in the list.
    List<OverridenOption> overridenOptionList = getOverridenOptionList();

    Iterator iter = overridenOptionList.iterator();
    while (iter.hasNext())
    {
      OverridenOption overridenOption = (OverridenOption) iter.next();
      if (overridenOption.getProcedureOption().equals(pOption))
      {
        overridenOption.setValue(pValue);
        return;
      }
    }

    iter = garbageOverridenOption.iterator();
    while (iter.hasNext())
    {
      OverridenOption overridenOption = (OverridenOption) iter.next();
      if (overridenOption.getProcedureOption().equals(pOption))
      {
        overridenOption.setValue(pValue);
        // The entry leaves the reuse list before joining the live list, so no object is ever in
        // both.
        iter.remove();
        overridenOptionList.add(overridenOption);
        return;
      }
    }

    OverridenOption overridenOption = new OverridenOption(owner, pOption);
    overridenOption.setValue(pValue);
    overridenOptionList.add(overridenOption);
  }

  /**
   * Resets option value to default option value
   */
  private void removeOverridenValue(final ProcedureOption pOption)
  {
    List<OverridenOption> overridenOptionList = getOverridenOptionList();

    Iterator iter = overridenOptionList.iterator();
    while (iter.hasNext())
    {
      OverridenOption overridenOption = (OverridenOption) iter.next();
      if (overridenOption.getProcedureOption().equals(pOption))
      {
        iter.remove();
        // Only the first match is removed. setOverridenValue never adds a second entry for the
        // same option.
        garbageOverridenOption.add(overridenOption);
        return;
      }
    }

  }
  
  /**
   * Returns true if this option has a OverridenValue for this procedure option
   */
  private boolean hasOverridenValue(final ProcedureOption pOption)
  {
    List<OverridenOption> ueUsedList = getOverridenOptionList();

    Iterator iter = ueUsedList.iterator();
    while (iter.hasNext())
    {
      OverridenOption overridenOption = (OverridenOption) iter.next();
      if (overridenOption.getProcedureOption().equals(pOption))
      {
        return true;
      }
    }

    return false;
  }
  
  /**
   * Returns the overidden value of this option
   * (if isDefaultValue() == false)
   */
  private Object getOverridenValue(final ProcedureOption pOption)
  {
    List<OverridenOption> ueUsedList = getOverridenOptionList();

    Iterator iter = ueUsedList.iterator();
    while (iter.hasNext())
    {
      OverridenOption overridenOption = (OverridenOption) iter.next();
      if (overridenOption.getProcedureOption().equals(pOption))
      {
        return overridenOption.getValue();
      }
    }

    return null;
  }

  /**
   * Returns the overidden option value of this option
   * (if isDefaultValue() == false)
   */
  private Object getOverridenOptionValue(final ProcedureOption pOption)
  {
    List<OverridenOption> ueUsedList = getOverridenOptionList();

    Iterator iter = ueUsedList.iterator();
    while (iter.hasNext())
    {
      OverridenOption overridenOption = (OverridenOption) iter.next();
      if (overridenOption.getProcedureOption().equals(pOption))
      {
        return overridenOption.getOptionValue();
      }
    }

    return null;
  }
  
  /**
   * Returns list of options defined in used procedure and
   * the associated current option values
   */
  public List<IOptionValue> getOptions(final ValueHolderInterface pProcedureValueHolder)
  {
    OdiProcedure proc = getProcedure(pProcedureValueHolder);
    return getOptions(proc);
  }

  /**
   * Returns list of options defined in used procedure and
   * the associated current option values
   */
  public List<IOptionValue> getOptions(final OdiProcedure pProcedure)
  {
    // A null procedure gives null, not an empty list.
    if (pProcedure == null)
      return null;

    List<IOptionValue> optionValueList = new ArrayList<IOptionValue>();

    List<ProcedureOption> procOptions = pProcedure.getOptions();

    Iterator iter = procOptions.iterator();

    while (iter.hasNext())
    {
      ProcedureOption option = (ProcedureOption) iter.next();
      // A fresh wrapper is built for each option on every call. Wrappers from different calls
      // still read and write the same overrides.
      optionValueList.add(new DynOptionValue(option));
    }

    // The returned list is read-only. Values change through each element's setValue, not by
    // editing the list.
    return Collections.unmodifiableList(optionValueList);
  }
}
