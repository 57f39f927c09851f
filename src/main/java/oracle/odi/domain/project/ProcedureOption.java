package oracle.odi.domain.project;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.Serializable;
import java.util.Set;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IProcedure;
import oracle.odi.domain.procusage.OptionHelper;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents an options that can be used inside procedures and knowledge modules.
 */
public class ProcedureOption extends AbstractRepositoryEntity implements IProcedureOption
{
  /**
   * setName rejects longer names; descriptions are limited to 100 characters by setDescription.
   */
  public static final int NAME_MAX_LENGTH = 400;

  public static final int DESCRIPTION_MAX_LENGTH = 100;

  private Number procedureOptionId;

  private String name;

  private String description;

  /**
   * Holds the default for every type except LONG_TEXT and CHOICE, whose values live in
   * longDefaultValue as an expression.
   */
  private String shortDefaultValue;

  /**
   * The various types that can be used by options
   */
  public static enum OptionType
  {
    /**
     * Option of type String&lt;=250 characters
     */
    SHORT_TEXT, 
    /**
     * Option of type String&gt;250 characters
     */
    LONG_TEXT, 
    /**
     * Option of type CheckBox
     */
    CHECKBOX, 
    /**
     * Option of list of Strings
     */
    CHOICE
  }

  /**
   * These value holders let persistence load the text and expression parts lazily.
   */
  private ValueHolderInterface longDefaultValue = new ValueHolder();

  private ValueHolderInterface help = new ValueHolder();

  /**
   * CHECKBOX is the starting type, so changing to any other type clears the defaults, as
   * setOptionType shows.
   */
  private OptionType optionType = OptionType.CHECKBOX;

  private ValueHolderInterface procedure = new ValueHolder();

  private int position;
  
  private ValueHolderInterface conditionExpression = new ValueHolder();
  
  private ValueHolderInterface optionGroup = new ValueHolder();

  /**
   * Default constructor needed by persistence provider
   */
  protected ProcedureOption()
  {
  }

  /**
   * Constructs an option with the specified name, and associated with the specified
   * procedure.
   * @param pOdiProcedure the odi procedure that contains this option
   * @param pName the name of the option
   */
  ProcedureOption(OdiProcedure pOdiProcedure, String pName)
  {
    this.setName(pName);
    // The option registers itself with the procedure, so the procedure link exists before any
    // group is set.
    pOdiProcedure.addOption(this);
  }

  /**
   * Constructs an option with the specified name, and associated with the specified
   * procedure.
   * @param pProcedure the procedure that contains this option
   * @param pName the name of the option
   */
  ProcedureOption(IProcedure pProcedure, String pName) throws AdapterException
  {
    this.setName(pName);
    pProcedure.addProcedureOption(this);
  }

  /**
   * Constructs an option within an option group.
   * @param procedure The procedure to which this option belongs
   * @param name The name of the option
   * @param optionGroup The option group to add this option to
   */
  ProcedureOption(OdiProcedure procedure, String name, ProcedureOptionGroup optionGroup)
  {
    // Chained first so getProcedure is set before setOptionGroup asserts on it.
    this(procedure, name);
    this.setOptionGroup(optionGroup);
  }

  /**
   * Returns the help text of the option
   * @return the help text of the option
   */
  public String getHelp()
  {
    return WorkText.getText(help);
  }

  /**
   * Sets the help option
   * @param pHelp the help for the option
   */
  public void setHelp(String pHelp)
  {
    WorkText.setText(help, WorkTextOrig.PROCEDURE_OPTION_HELP, pHelp);
  }

  /**
   * Returns the id/handle associated with the option
   * @return The procedure option id
   */
  public Number getProcedureOptionId()
  {
    return this.procedureOptionId;
  }

  /**
   * Method to set the default value of the option of this procedure.
   * The valid values for this option are based on the option type.
   * 
   * Mapping of valid option values for the corresponding option types:
   * <ul>
   *   <li><em>OptionType.SHORT_TEXT</em></li>
   *   <li><em>OptionType.LONG_TEXT</em></li>
   *   <li><em>OptionType.CHECKBOX</em><code>Boolean</code></li>
   * </ul>
   *
   * For setting option value as CHOICE use the following overloaded method.
   *
   *
   * @param pValue default value of option depending on the option type
   */
  public void setDefaultValue(Object pValue)
  {
    // The value is checked against the current type first, then split into its short form and its
    // expression form.
    Object checkedValue = OptionHelper.checkValueType(pValue, optionType);

    shortDefaultValue = OptionHelper.getShortValue(checkedValue, optionType);

    setExpressionDefaultValue(OptionHelper.getExpressionValue(checkedValue, optionType));
  }

  /**
   * Overloaded method to set the default value of the option of this procedure
   * when the raw value should be in "CHOICE" format.
   *
   * @param pValue default value of option depending on the option type
   * @param optionValueSet list of valid values that can be set
   */
  public void setDefaultValue(Object pValue, Set<String> optionValueSet)
  {
    Object checkedValue = OptionHelper.checkValueType(pValue, optionType);
    shortDefaultValue = OptionHelper.getShortValue(checkedValue, optionType);
    
    // For CHOICE the chosen value must be one of the supplied set, and the whole set is stored as
    // the expression. A null set fails the assertion.
    if(optionType == OptionType.CHOICE)
    {
      //Checking if option value lies in valid option values list
      Assert.notNull(optionValueSet, "optionValueSet");

      Assert.isTrue(optionValueSet.contains((String)checkedValue),
                    Messages.ERR_RUNTIME_INVALID_VALUE,
                    "OPTION",
                    checkedValue);

      setChoiceOptionValues(optionValueSet);
    }
    else
    {
      //For any other option type use the previous method
      setExpressionDefaultValue(OptionHelper.getExpressionValue(pValue, optionType));
    }
    
    // Computed again here, so the short value stays in place whichever branch ran.
    shortDefaultValue = OptionHelper.getShortValue(checkedValue, optionType);
  }

  /**
   * Method to set the list of values for a procedure option value when the option type is "CHOICE".
   *
   * @param optionValueSet list of valid option values to be set
   */
  public void setChoiceOptionValues(Set<String> optionValueSet)
  {
    Assert.isTrue(optionType == OptionType.CHOICE,
                  Messages.ERR_TYPE_MISMATCH,
                  "optionType",
                  "CHOICE");

    // The set is flattened to one string, as in the "value1;value2;value3" form described on
    // getDefaultValue.
    String optionValues = OptionHelper.convertToStringFormat(optionValueSet);

    setExpressionDefaultValue(OptionHelper.getExpressionValue(optionValues, OptionType.CHOICE));
  }

  /**
   * Method to get the default value of the option of this procedure.
   * The valid values for this option are based on the option type.
   * 
   * Mapping of valid option values for the corresponding option types:
   * <ul>
   *   <li><em>OptionType.SHORT_TEXT</em></li>
   *   <li><em>OptionType.LONG_TEXT</em></li>
   *   <li><em>OptionType.CHECKBOX</em><code>Boolean</code></li>
   *   <li><em>OptionType.CHOICE</em><code>String</code> in "value1;value2;value3" format</li>
   * </ul>
   *
   * For getting option value if choice option values from property lists UI
   * use the following specific method.
   *
   * @return default value of option depending on the option type
   * 
   * @deprecated Replaced by {@link ProcedureOption#getDefaultOptionValue()}
   */
  @Deprecated
  public Object getDefaultValue()
  {
    // LONG_TEXT comes from the expression text and is null when no expression is stored; other
    // types are decoded from the short value.
    if(optionType == OptionType.LONG_TEXT)
    {
      Expression expr =  getExpressionDefaultValue();
      
      if(expr == null)
      {
        return null;
      }
      
      return expr.getAsString();
    }
    
    return OptionHelper.getValue(shortDefaultValue, null, optionType);
  }

  /**
   * This method is used to retrieve the default value for the options
   * when its option types are CHECKBOX, SHORT_TEXT and LONG_TEXT.
   * @return default value of the option depending upon its types
   */
  public Object getDefaultOptionValue()
  {
    if(optionType == OptionType.LONG_TEXT)
    {
      return getExpressionDefaultValue();
    }
    
    return OptionHelper.getValue(shortDefaultValue, null, optionType);
  }

  /**
   * This method is used to retrieve the set of values for the options
   * when its option types is CHOICE.
   * @return the set of choice values, or null if none is defined
   */
  public Set<String> getChoiceOptionValues()
  {
    // Only CHOICE options keep a value set; any other type fails the assertion.
    Assert.isTrue(optionType == OptionType.CHOICE,
                  Messages.ERR_TYPE_MISMATCH,
                  "optionType",
                  "CHOICE");
    
    Expression expr = getExpressionDefaultValue();
    
    if(expr == null)
    {
      return null;
    }
    
    return OptionHelper.convertToSetFormat(expr.getAsString());
  }

  /**
   * Returns the name of the option
   * @return the name of the option
   */
  public String getName()
  {
    return this.name;
  }
  
  /**
   * Sets the name of the option
   * @param pName the name of the option
   */
  public void setName(String pName)
  {
    Assert.hasText(pName, "pName");
    Assert.isTrue(pName.length() <= NAME_MAX_LENGTH,
                  Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                  "pName",
                  NAME_MAX_LENGTH);

    this.name = pName;
  }
  
  /**
   * Sets an optional description for the option
   * @param pDescription the description for the option
   */
  public void setDescription(String pDescription)
  {
    Assert.isTrue(pDescription == null
                  || pDescription.length() <= DESCRIPTION_MAX_LENGTH,
                  Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                  "description",
                  DESCRIPTION_MAX_LENGTH);

    this.description = pDescription;
  }
  
  /**
   * Returns a description for the option
   * @return the description of the option
   */
  public String getDescription()
  {
    return this.description;
  }
  
  /**
   * Returns the Option type property
   * @return short text, long text, checkbox or a choice
   */
  public OptionType getOptionType()
  {
    return this.optionType;
  }

  /**
   * Sets the option type property of the option.
   * Valid option types include short_text, long_text, check box and choice.
   * @param pOptionType short text, long text, checkbox or choice
   */
  public void setOptionType(OptionType pOptionType)
  {
    // Changing type converts or clears the stored defaults, so set the type before the default
    // value.
    Assert.notNull(pOptionType, "pOptionType");
    // No change, do nothing
    if (pOptionType == this.optionType)
    {
      return;
    }

    OptionType previous = this.optionType;

    // Clean the values when one of the options is a checkbox
    // as the type of the default value changes completely
    if (previous == OptionType.CHECKBOX || pOptionType == OptionType.CHECKBOX)
    {
      this.shortDefaultValue = null;
      this.longDefaultValue = new ValueHolder();
    }
    else if (previous == OptionType.SHORT_TEXT)
    {
      // Move the short text value to a long text one
      if (shortDefaultValue != null && shortDefaultValue.length() > 0)
      {
        setExpressionDefaultValue(new Expression(shortDefaultValue, new CrossRef[0], Expression.SqlGroupType.CONSTANT));
        this.shortDefaultValue = null;
      }
    }
    else if (pOptionType == OptionType.SHORT_TEXT)
    {
      Expression ex = getExpressionDefaultValue();
      
      if(ex != null)
      {
        // The long value is cut to 250 characters, the SHORT_TEXT limit named in OptionType. For
        // example, 300 characters keep the first 250.
        this.shortDefaultValue = SnpsStringTools.truncate(ex.getAsString(), 
                                                            250);
      }
      else
      {
        this.shortDefaultValue = null;
      }
      this.longDefaultValue = new ValueHolder();
    }

    // Compute the new option type
    this.optionType = pOptionType;
  }

  private void setExpressionDefaultValue(Expression pExpressionDefaultValue)
  {
    ExpressionUtils.setExpression(longDefaultValue, WorkTextOrig.PROCEDURE_OPTION_LONG_DEFAULT_VALUE, pExpressionDefaultValue);
  }
  
  private Expression getExpressionDefaultValue()
  {
    return ExpressionUtils.getExpression(longDefaultValue);
  }

  protected void setProcedure(OdiProcedure pOdiProcedure)
  {
    this.procedure.setValue(pOdiProcedure);
  }

  /* (non-Javadoc)
   * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer()
   */
  public IRepositoryEntity getSecurityContainer()
  {
    return getProcedure();
  }

  public OdiProcedure getProcedure()
  {
    return (OdiProcedure)ValueHolderHelper.getValue(this.procedure);
  }

  public Serializable getInternalId()
  {
    return procedureOptionId;
  }

  public int getPosition()
  {
    return position;
  }

  /**
   * Sets the position of the option in the procedure
   */
  @Deprecated
  public void setPosition(int pPosition)
  {
    // Positions start at 1; zero or negative values fail the assertion.
    Assert.isTrue(pPosition > 0,
                  Messages.ERR_POSITION_NOT_POSITIVE);
    position = pPosition;
  }

  /**
   * Returns the type of the option in string format
   * @return Short_text, long_text, choice or checkbox
   */
  public String getProcedureOptionType()
  {
    return getOptionType().toString();
  }

  void copyFrom(ProcedureOption pOption)
  {
    setDescription(pOption.getDescription());
    // The type is copied first so the default below is checked and stored under the new type.
    setOptionType(pOption.getOptionType());
    if(OptionType.CHOICE.equals(this.optionType))
    {
      // CHOICE needs the source's value set for validation and storage.
      setDefaultValue(pOption.getDefaultOptionValue(),pOption.getChoiceOptionValues());
    }
    else
    {
      setDefaultValue(pOption.getDefaultOptionValue());
    }
    setHelp(pOption.getHelp());
    setConditionExpression(pOption.getConditionExpression());  
    // Runs after the option has been attached to a procedure, because setOptionGroup asserts that
    // link exists.
    setOptionGroup(pOption.getOptionGroup());
  }

  /**
   * Sets the option group to which this option belongs to
   * @param optionGroup The option group to which this belongs to
   */
  public void setOptionGroup(ProcedureOptionGroup optionGroup)
  {
    // The option and the group must belong to the same procedure, and both must already be
    // attached to one.
    Assert.notNull(getProcedure(), 
                   Messages.ERR_PROJECT_OPTION_ISNT_ASSOCIATED);
    
    if(optionGroup != null)
    {
      Assert.notNull(optionGroup.getProcedure(), 
                     Messages.ERR_PROC_OPTION_GRP_ISNT_ASSOCIATED);
    
      Assert.isTrue(getProcedure().equals(optionGroup.getProcedure()),
                    Messages.ERR_PROC_OPTION_GRP_ISNT_ASSOCIATED);
      
      optionGroup.addOption(this);
    }
    // The group list is kept on both sides: the option is added to the new group, dropped from the
    // old one, and then the holder is updated.
    if(getOptionGroup() != null)
    {
      getOptionGroup().removeOption(this);
    }
    this.optionGroup.setValue(optionGroup);
  }

  /**
   * Gets the option group to which this option belongs to
   */
  public ProcedureOptionGroup getOptionGroup()
  {
    return (ProcedureOptionGroup)ValueHolderHelper.getValue(optionGroup);
  }
  
  /**
   * Gets the optional SQL expression which determines whether or not this ProcedureOption is enabled.
   */
  public String getConditionExpression()
  {
    return WorkText.getText(conditionExpression);
  }
  
  /**
   * Sets an optional SQL expression which determines whether or not this ProcedureOption is enabled.
   * @param pCondExpr the SQL expression
   */
  public void setConditionExpression(String pCondExpr)
  {
    WorkText.setText(this.conditionExpression, WorkTextOrig.PROCEDURE_OPTION_CONDITION_EXPR, pCondExpr);
  }
}
