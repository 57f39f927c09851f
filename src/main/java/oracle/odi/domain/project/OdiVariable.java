/*
 * Models a variable that is either global, with no project, or scoped to a project. Its default
 * value is kept across four typed fields; VariableHelper picks which fields to fill and how to
 * rebuild the value according to dataType. Description, refresh query and long text sit in lazy
 * holders stored as work texts, and a persistence mode controls how values are kept, with a
 * deprecated Action mapping onto it. The qualified name feeds substitution references prefixed "#"
 * or ":" for bind mode, and the 11g-compatible form drops the project code.
 */
package oracle.odi.domain.project;

import java.io.Serializable;
import java.util.Date;

import oracle.odi.adapter.OdiLocationAdapter;
import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@SuppressWarnings("serial")
public class OdiVariable extends AbstractOdiEntity 
            implements IOdiScenarioSource, IWorkDevelopmentOdiEntity, IExportable, ISmartExportable, IVariable,
                       IAuditableFirstClassObject
{
    // **************************
    // Constants
    // **************************

    static public final int    NAME_MAX_LENGTH = 400;
    
    // **************************
    // Static enums
    // **************************
    static public enum DataType
    {
       /**
        * Chooses which default-value fields VariableHelper writes and reads; a new variable starts
        * as SHORT_TEXT.
        */
       SHORT_TEXT,
       LONG_TEXT, 
       NUMERIC,
       DATE
    }

    /**
     * Replaced by {@link ValuePersistence}.
     */
    static public enum Action
    {
        /**
         * Each constant maps one to one onto ValuePersistence in getAction and setAction;
         * NON_PERSISTANT corresponds to NON_PERSISTENT despite the spelling.
         */
        HISTORIZE,
        LATEST_VALUE,
        NON_PERSISTANT,
        NON_TRACKABLE
    }

    static public enum ValuePersistence
    {
        /**
         * LATEST_VALUE is the mode a new variable starts with.
         */
        HISTORIZE,
        LATEST_VALUE,
        NON_PERSISTENT,
        NON_TRACKABLE
    }
    
    // **************************
    // Properties
    // **************************

    private DataType           dataType = DataType.SHORT_TEXT;

    /**
     * setDefaultValue writes the date, numeric, short text and long text fields from one value,
     * and getDefaultValue hands all four back with dataType to rebuild it.
     */
    private Date                defaultDateValue;
    
    private Long               defaultNumericValue;

    private String             defaultShortTextValue;

    /**
     * The long text form lives in a holder and is written as a work text, unlike the other three
     * fields.
     */
    private ValueHolderInterface defaultLongTextValue;

    private Number             variableId;

    private ValuePersistence    valuePersistence = ValuePersistence.LATEST_VALUE;

    private ValueHolderInterface description;
    
    private ValueHolderInterface refreshQuery;

    /**
     * Set to "G" when built without a project and "P" with one; isGlobal looks at the project
     * holder, not this field.
     */
    private String             varType;

    private String             name;

    private ValueHolderInterface project;

    private ValueHolderInterface logicalSchema;

    // **************************
    // Constructors
    // **************************

    private OdiVariable()
    {
        // Holders start empty, so a new variable has no long text, description, refresh query,
        // project or logical schema until set.
        defaultLongTextValue = new ValueHolder();
        description = new ValueHolder();
        refreshQuery = new ValueHolder();
        project = new ValueHolder();
        logicalSchema = new ValueHolder();
    }

    /**
     * Builds a global variable.
     */
    public OdiVariable(String pName) 
    {
        this(null, pName);
    }
    
    /**
     * A project variable hands itself to pProject.addVariable before setName runs, so a name that
     * fails validation throws after that call.
     */
    public OdiVariable( OdiProject pProject, String pName )
    {
        this();
        if (pProject == null)
        {
            varType = "G";
        }
        else
        {
            varType = "P";
            pProject.addVariable(this);
        }
        setName(pName);
    }


    // **************************
    // specific getters/setters
    // **************************

    // Default Value
    // ==============

    public void setDefaultValue( Object pValue )
    {
        // The value is first checked against dataType, then every typed field is rewritten from
        // the same checked value, so a default set earlier under another type does not linger;
        // changing dataType afterwards does not rewrite the fields.
        Assert.notNull(dataType, Messages.ERR_PROJECT__VARIABLE_DATA_TYPE_SHOULD_BE_SET);
        Object checkedValue = VariableHelper.checkValueType(pValue, dataType);
        
        defaultShortTextValue = VariableHelper.getShortTextValue(checkedValue, dataType);
        WorkText.setText(defaultLongTextValue, WorkTextOrig.VARIABLE_LONG_TEXT_VALUE, VariableHelper.getLongTextValue(checkedValue,dataType));
        defaultNumericValue = VariableHelper.getNumericValue(checkedValue, dataType);
        defaultDateValue = VariableHelper.getDateValue(checkedValue, dataType);
    }

    // Project / Global
    // ================
    
    public boolean isGlobal()
    {
        return getProject() == null;
    }
    
    @Override
    public boolean isInstanceLevelSecurityNeeded()
    {
        return true;
    }

    // Refresh Query
    // =============

    /**
     * 
     *  Sets the expression that is used to the refresh query.
     *  <p>
     *  To generate this expression be carefully to set the correct technology. 
     */
    public void setRefreshQuery( Expression pSqlExpression )
    {
        // The expression is stored as a work text tagged as a variable refresh query; the
        // technology it was built for affects the SQL text that is saved.
        ExpressionUtils.setExpression(refreshQuery, WorkTextOrig.VARIABLE_REFRESH_QUERY,pSqlExpression);
    }
    
    /**
     * 
     *  Gets the refresh query.
     *  
     *  @return The expression.
     */
    public Expression getRefreshQuery()
    {
        return ExpressionUtils.getExpression(refreshQuery);
    }
    
    // LogicalSchema
    // =============

    public void setLogicalSchema( OdiLogicalSchema pOdiLogicalSchema )
    {
        logicalSchema.setValue(pOdiLogicalSchema);
    }

    // Getters - Setters
    // =================

    public Object getDefaultValue()
    {
        Assert.notNull(dataType, Messages.ERR_PROJECT__VARIABLE_DATA_TYPE_SHOULD_BE_SET);
        return VariableHelper.getValue(defaultShortTextValue, defaultNumericValue, WorkText.getText(defaultLongTextValue), defaultDateValue, dataType);
    }
    
    @Override
    public String getQualifiedName()
    {
        // For project code PRJ and name V1 the result is "PRJ.V1"; a global variable V1 gives
        // "GLOBAL.V1".
        if ( isGlobal() )
        {
            return "GLOBAL" + "." + getName();
        }
        return getProject().getCode() + "." + getName();
    }
    
    private String getQualifiedName( boolean pOmitProjectCode )
    {
        // When the project code is omitted (11g compatible form), a project variable is named without it.
        if ( !pOmitProjectCode )
        {
            // With the project code kept, the public form is used, for example "PRJ.V1".
            return getQualifiedName();
        }

        // When Global, the prefix "GLOBAL." is added
        // When Project filter the project code
        if ( isGlobal() )
        {
            return "GLOBAL" + "." + getName();
        }
        // With the code omitted a project variable V1 is just "V1", while a global one stays
        // "GLOBAL.V1".
        return getName();
    }
    
    protected void setProject( OdiProject pProject )
    {
        project.setValue(pProject);
    }
    
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        // Security resolves through the project, so a global variable answers null.
        IRepositoryEntity c = getProject();
        return c;
    }
    
    @Override
    public OdiProject getProject()
    {
        return (OdiProject)ValueHolderHelper.getValue(project);
    }
    
    public void setName( String pName )
    {
        // Name must contain text and be at most NAME_MAX_LENGTH characters; otherwise the
        // assertion throws and the old name stays.
        Assert.hasText(pName, "name");
        Assert.isTrue(pName.length() <= NAME_MAX_LENGTH,
                      Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                      "name",
                      NAME_MAX_LENGTH);
        name = pName;
    }
    
    public void setDescription( String pDescription )
    {
        WorkText.setText(description, WorkTextOrig.VARIABLE_DESCRIPTION, pDescription);
    }

    @Override
    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return WorkText.getText(description);
    }

    @Override
    public Serializable getInternalId()
    {
        return getVariableId();
    }
    
    /**
     * @deprecated
     */
    @Deprecated
    public Action getAction()
    {
        // Translates the current persistence mode into the deprecated enum; the final null is
        // reached only when no case matches.
        switch( getValuePersistence())
        {
            case HISTORIZE: return Action.HISTORIZE;
            case LATEST_VALUE: return Action.LATEST_VALUE;
            case NON_PERSISTENT: return Action.NON_PERSISTANT;
            case NON_TRACKABLE: return Action.NON_TRACKABLE;
        }
    return null;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void setAction( Action pAction )
    {
        // A null action fails; every other constant is translated and routed through
        // setValuePersistence.
        Assert.notNull(pAction, "Action");
        switch( pAction )
        {
            case HISTORIZE: setValuePersistence(ValuePersistence.HISTORIZE); break;
            case LATEST_VALUE: setValuePersistence(ValuePersistence.LATEST_VALUE); break;
            case NON_PERSISTANT: setValuePersistence(ValuePersistence.NON_PERSISTENT); break;
            case NON_TRACKABLE: setValuePersistence(ValuePersistence.NON_TRACKABLE); break;
        }
    }
    
    public ValuePersistence getValuePersistence()
    {
        return valuePersistence;
    }
    
    public void setValuePersistence( ValuePersistence pValuePersistence ) 
    {
        Assert.notNull(pValuePersistence, "pValuePersistence");
        valuePersistence = pValuePersistence;
    }
    
    public Number getVariableId()
    {
        return variableId;
    }

    public OdiLogicalSchema getLogicalSchema()
    {
        return (OdiLogicalSchema)ValueHolderHelper.getValue(logicalSchema);
    }

    public DataType getDataType()
    {
        return dataType;
    }
    
    public void setDataType( DataType pDatatype )
    {
        Assert.notNull(pDatatype, "pDatatype");
        dataType = pDatatype;
    }

    /**
     * The logical schema is passed as it is, possibly null, and any exception from building the
     * adapter is rethrown wrapped in a RuntimeException with the message below.
     */
    @Override
    public ILocation getObjectLocation( IContext context )
    {
        ILocation result = null;
        ILogicalSchema logSchema = getLogicalSchema();
        try
        {
            return new OdiLocationAdapter(logSchema, context);
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Cannot retrieve location for variable.", ex);
        }
    }

    // **************************************
    // Technology agnostic write support
    // **************************************

    @Override
    public String getDomainInterfaceType()
    {
        return IVariable.class.getName();
    }

    @Override
    public String getReferenceSubstitutionValue()
    {
        return getReferenceSubstitutionValue(false);
    }

    /**
     * "#" prefixes a normal reference and ":" a bind-mode one: project variable PRJ.V1 gives
     * "#PRJ.V1" or ":PRJ.V1".
     */
    static final private String SUBSTITUTION_REF_DELIM          = "#";
    static final private String SUBSTITUTION_REF_DELIM_BIND_MODE = ":";

    @Override
    public String getReferenceSubstitutionValue( boolean bindMode )
    {
        if ( bindMode )
        {
            return SUBSTITUTION_REF_DELIM_BIND_MODE + getQualifiedName();
        }
        return SUBSTITUTION_REF_DELIM + getQualifiedName();
    }

    @Override
    public String get11gCompatibleReferenceSubstitutionValue()
    {
        return get11gCompatibleReferenceSubstitutionValue(false);
    }

    @Override
    public String get11gCompatibleReferenceSubstitutionValue( boolean bindMode )
    {
        if ( bindMode )
        {
            // The 11g form omits the project code, so project variable V1 gives ":V1" here and
            // "#V1" below, while a global one keeps "GLOBAL.".
            return SUBSTITUTION_REF_DELIM_BIND_MODE + getQualifiedName(true);
        }
        return SUBSTITUTION_REF_DELIM + getQualifiedName(true);
    }
}
