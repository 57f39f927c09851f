package oracle.odi.domain.project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IProcedureOptionGroup;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents an option group. This class can be used to group multiple procedure options into a logical block.
 * All procedure options that are part of this block must be part of this group
 */
public class ProcedureOptionGroup extends AbstractRepositoryEntity implements IProcedureOptionGroup
{
  private Number procedureOptionGroupId;
  private String groupName;
  private ValueHolderInterface procedure = new ValueHolder();
  private int position;
  /**
   * Unordered storage; readers get copies sorted by position.
   */
  private List<ProcedureOption> options = new ArrayList<ProcedureOption>();
  
  /**
   * Default constructor needed by persistence provider
   */
  private ProcedureOptionGroup()
  {
  }

  /**
   * Creates a procedure option group with the given name
   * @param procedure The procedure to which this group should be added to
   * @param name The name for the procedure option group
   */
  public ProcedureOptionGroup(OdiProcedure procedure, String name)
  {
    this.setName(name);
    procedure.addOptionGroup(this);
  }

  /**
   * Returns the Id of the procedure option group
   * @return the Id of the procedure option group
   */
  public Number getProcedureOptionGroupId()
  {
    return this.procedureOptionGroupId;
  }
  
  /* (non-Javadoc)
   * @see oracle.odi.domain.IRepositoryEntity#getInternalId()
   */
  public Serializable getInternalId()
  {
    return getProcedureOptionGroupId();
  }

  /**
   * Returns the name of the group
   */
  public String getName()
  {
    return this.groupName;
  }

  /**
   * Sets the name of the procedure option group.
   */
  public void setName(String groupName)
  {
    this.groupName = groupName;
  }

  /* (non-Javadoc)
   * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer()
   */
  public IRepositoryEntity getSecurityContainer()
  {
    return getProcedure();
  }
  
  /**
   * Gets the procedure to which this option group belongs to
   */
  public OdiProcedure getProcedure()
  {
    return (OdiProcedure)ValueHolderHelper.getValue(this.procedure);
  }
  
  /**
   * Sets the procedure to which this option group belongs to
   */
  protected void setProcedure(OdiProcedure pOdiProcedure)
  {
    this.procedure.setValue(pOdiProcedure);
  }

  /**
   * Method to get the ordered list of options that are strictly part of this group.
   * If you need to include the options from the library/local knowledge modules, you should use #getAllOptions()
   * @return The ordered list of options part of this group
   */
  public List<ProcedureOption> getOptions()
  {
    // resort the list of options
    List<ProcedureOption> optionList = new ArrayList<ProcedureOption>();
    // Sorting a copy leaves the stored list order and its contents untouched.
    optionList.addAll(options);
    Collections.sort(optionList, OdiProcedure.BY_POSITION_OPTION_COMPARATOR);
    return optionList;
  }
  
  /**
   * Method to get the ordered list of options for a this group.
   * Note : this group *must* a be subset of the groups defined in the KM. Otherwise, you should use
   * #getAllOptions(OdiProcedure proc)
   * @return the ordered list of options part of this group
   */
  public List<ProcedureOption> getAllOptions()
  {
    return getAllOptions(getProcedure());
  }
  
  /**
   * Method to get the ordered list of options for a this group. Any option for this group defined in the
   * supplied procedure/knowledge module will override the options defined in the base KMs.
   * @param proc - the procedure/knowledge module to be used in resolving the list of options.
   * @return the ordered list of options part of this group
   */
  public List<ProcedureOption> getAllOptions(OdiProcedure proc)
  {
    if(proc == null)
    {
      return getOptions();
    }
    
    // Keyed by option name, so an option defined in the KM hides a base-KM option with the same
    // name.
    Map<String, ProcedureOption> optionsMap = new HashMap<String, ProcedureOption>();
    
    // first get all of the options defined for this group in the knowledge module.
    String groupName = getName();
    // Groups are matched by name, so this group's own options are used only if proc holds a group
    // with that name.
    ProcedureOptionGroup topLevelGroup = proc.getOptionGroup(groupName);
    if(topLevelGroup != null)
    {
      for(ProcedureOption option: topLevelGroup.options)
      {
        optionsMap.put(option.getName(), option);
      }
    }
    
    // Only ComponentKMs have base KMs; a plain procedure contributes only its own group.
    if(proc instanceof ComponentKM)
    {
      ComponentKM baseKM = ((ComponentKM)proc).getBaseComponentKM();
      if(baseKM != null)
      {
        ProcedureOptionGroup baseGroup = null;
        
        // from the base KM, get the base group with the same name as this group
        List<ProcedureOptionGroup> groups = baseKM.getAllOptionGroups();
        ListIterator<ProcedureOptionGroup> iter = groups.listIterator();
        while(iter.hasNext())
        {
          ProcedureOptionGroup group = iter.next();
          if(group.getName().equals(groupName))
          {
            baseGroup = group;
            
            // get the list of all options for our base group and add to the option to our groups list
            // (if it is not already defined in the KM)
            List<ProcedureOption> baseOptions = baseGroup.getAllOptions();
            ListIterator<ProcedureOption> optionIter = baseOptions.listIterator();
            while(optionIter.hasNext())
            {
              ProcedureOption opt = optionIter.next();
              // Base options do not replace names that are already present.
              if(!optionsMap.containsKey(opt.getName()))
              {
                optionsMap.put(opt.getName(), opt);
              }
            }
          }
        }
      }
    }
    
    // The map loses insertion order, so the result is sorted by position afterwards.
    List<ProcedureOption> optionList = new ArrayList<ProcedureOption>(optionsMap.values());
    Collections.sort(optionList, OdiProcedure.BY_POSITION_OPTION_COMPARATOR);
    return optionList;
  }

  public int getPosition()
  {
    return position;
  }

  /**
   * <p>Sets the position of the option group within the list of option groups.</p>
   *
   * <p> Note position should be a <code> validated</code> position, otherwise there will be
   * gaps in the results
   */
  void setPosition(int pos)
  {
    // Positions start at 1; gaps are not checked.
    Assert.isTrue(pos > 0, Messages.ERR_POSITION_NOT_POSITIVE);
    this.position = pos;
  }

  /**
   * <p>Adds the procedure option to the group</p>
   * @param option the option to be added to the group
   */
  void addOption(ProcedureOption option)
  {
    // A null option is ignored. Duplicates are not filtered.
    if(option != null)
    {
      options.add(option);
    }
  }
  
  /**
   * <p>Removes a procedure option from the group</p>
   * @param option the option to be removed from the group
   */
  void removeOption(ProcedureOption option)
  {
    // A null option is ignored. Only the first equal entry is removed.
    if(option != null)
    {
      options.remove(option);
    }
  }
}
