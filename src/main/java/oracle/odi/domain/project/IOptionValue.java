package oracle.odi.domain.project;

/**
 * This interface defines an Option value. It's used in {@link Procedure}, or {@link oracle.odi.domain.project.step.CallProcedureStep} steps 
 */
public interface IOptionValue extends oracle.odi.domain.adapter.project.IOptionValue {
    /**
     * @return the name
     */
    @Override
	String getName();

    /**
     * @return the help
     */
    @Override
	String getHelp();

    /**
     * @return the default Option Value
     */
    @Override
	Object getDefaultOptionValue();
    
    /**
     * @return getDefaultOptionValue()
     */
    Object getDefaultValue();

    /**
     * @return the type
     */
    ProcedureOption.OptionType getOptionType();

    /**
     * Sets the value {@link #getOptionValue()} to {@link #getDefaultOptionValue()}
     */
    @Override
	void resetToDefaultValue();

    /**
     * @return true if this is a default value for this option.
     */
    @Override
	boolean isDefaultValue();

    /**
     * @param pValue the value to set
     */
    @Override
	void setValue(Object pValue);

    /**
     * @return the value
     */
    @Override
	Object getOptionValue();
    
    /** 
     * @return getOptionValue()
     */
    Object getValue();
}
