package oracle.odi.domain.project;

import java.util.Set;

/**
 * This interface define a Procedure Option.
 * It's used in Procedures, or CallProcedureSteps
 * 
 */

public interface IProcedureOption extends oracle.odi.domain.adapter.project.IProcedureOption {
    
	/**
     * Set the help
     * @param pHelp the help to set
     */
    void setHelp(String pHelp);

    /**
     * Returns the help for this option, i.e. 
     * may return something of the form "Specify [compute statistics on the target table]. " + "Examples: TRUE or FALSE"
     * @return the help
     */
    String getHelp();

    /**
     * This function returns the Default value.
     * Beware, this value may be different from the real 
     * option value. The goal is to give the class type
     * @return the default Option Value
     */
    Object getDefaultOptionValue();

    /**
     * This function returns the Default value.
     * Beware, this value may be different the real 
     * option value. The goal is to give the class type
     * @return the Default value
     */
    Object getDefaultValue();
    
    /**
     * @return the name
     */
    String getName();
    
    /**
     * Sets the description of this option
     * @param pDescription description to set
     */
    void setDescription(String pDescription);
    
    /**
     * @return the description of this option
     */
    String getDescription();

    /**
     * @return the type
     */
    ProcedureOption.OptionType getOptionType();
    
    /**
     * Set the position within the displayed list of options in the OdiStartScenAgent or OdiStartScen
     * Used in the sub-scenario settings
     * 
     * @param position The position to set
     */
    void setPosition(int position);
    
    /**
     *  Get the position within the displayed list of options in the OdiStartScenAgent or OdiStartScen
     *  Used in the sub-scenario settings
     *  
     *  @return position
     */
    int getPosition();
    
    /**
     * Returns the set of choice values for an option.
     * Only useful for options of type {@link oracle.odi.domain.project.ProcedureOption.OptionType.CHOICE} 
     * @return The set of choice values
     */
    Set<String> getChoiceOptionValues();
    
    /**
     * Set the choice values for this option. 
     * Only useful for options of type {@link oracle.odi.domain.project.ProcedureOption.OptionType.CHOICE}
     * @param pChoiceOptionValues The set of values to set
     */
    void setChoiceOptionValues(Set<String> pChoiceOptionValues);

    
    /**
     * Set the default value for this option.
     *
     * @param pDefaultValue The default value to set
     * @param pAuthorizedValues Optional valid values - the specified value is injected as first of these
     */
    public void setDefaultValue(Object pDefaultValue, Set<String> pAuthorizedValues);
    
    /**
     * @return the procedure option's condition expression
     */
    String getConditionExpression();
    
    /**
     * Sets the procedure option's condition expression as a String that must be evaluated to
     * true or false to determine if the corresponding option should be enabled in the scenario.
     * <p>
     * Note that this feature is currently supported for procedures used by invoked interfaces only.
     * Within that context, the provided string must follow the OdiEL syntax.<br>
     * Its interpretation will impact the corresponding options in the interface's Execute dialog;
     * if the provided string resolves to the Boolean value "true", the corresponding 
     * options will be enabled and the scenarios integrating that interface or its package should 
     * include the option as well (the same mechanism applies for disabled options and groups).
     * If it resolves to "false", then the corresponding options will be disabled, will not 
     * include an input field, and will use their current value. 
     * <p>
     * Option conditions and their behavior are not supported for procedures used by IKMs and 
     * LKMs in load plans.
     * 
     * @param pConditionExpression the condition expression to set.
     */
    void setConditionExpression(String pConditionExpression);
    
    /**
     * @return the option group
     */
    ProcedureOptionGroup getOptionGroup();
    
    
    /**
     * Sets the option group, defining it as belonging/not belonging to it.
     * <p>
     * To define a group on a specific option set the pOptionGroup to a valid option group.
     * To remove an associated option set the pOptionGroup to null.
     * <p>
     * Note that option groups are currently supported for procedures used by invoked interfaces only.
     * 
     * @param pOptionGroup the procedure option group to set or null
     */
    public void setOptionGroup(ProcedureOptionGroup pOptionGroup);

}
