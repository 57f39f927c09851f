/*
 * Holds one step of a procedure: a source command and a target command, each kept as separate
 * commit, transaction, isolation, context, technology, schema and expression fields, plus logging,
 * error and generation settings. Callers exchange whole commands as OdiProcedureLineCmd values.
 * getOnSourceCommand and getOnTargetCommand build fresh ones from the fields, and the matching
 * setters copy a command back in, using an empty command when given null. Related entities sit in
 * EclipseLink value holders and are read through ValueHolderHelper. Generation conditions must be
 * options of the same parent procedure, which validateOption checks on add and remove, and
 * copyFrom rebuilds them by name against this line's own procedure.
 */
package oracle.odi.domain.project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IProcedure;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.project.IProcedureOption;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class OdiProcedureLine extends AbstractRepositoryEntity
                                            implements IProcedureLine {
    /**
     * Used only by removeGenerationCondition, which logs the two procedure names at fine level
     * when an option belongs to another procedure.
     */
    private static Logger JAVA_LOGGER = Logger.getLogger(OdiProcedureLine.class.getName());
    private LineType mLineType;

    /**
     * Upper bound enforced by setName; the constructors assign the name without this check.
     */
    public static final int NAME_MAX_LENGTH = 400;
    
    /**
     * Returned by getInternalId; nothing in this class assigns it.
     */
    private Number lineId;


    public static enum LogCounter {
        /**
         * Each counter is stored as a single letter, with the lowercase letters marking the local
         * variants; NONE persists as null.
         */
        DELETE("D"), DELETE_LOCAL("d"), ERROR("E"), UPDATE("U"), UPDATE_LOCAL("u"), INSERT("I"), INSERT_LOCAL("i"), NONE(
            null);

        private String persistedValue;

        private LogCounter(String persistedValue) {
            this.persistedValue = persistedValue;
        }

        public String getPersistedValue() {
            return persistedValue;
        }
    }
    
    /**
     * Parent procedure, held in an EclipseLink value holder; getProcedure unwraps it through
     * ValueHolderHelper.
     */
    private ValueHolderInterface procedure = new ValueHolder();
    private int order;


    private LogCounter logCounter = LogCounter.NONE;

    /**
     * Kept as text, and setLogLevel and getLogLevel convert it: setLogLevel(5) stores "5" and
     * getLogLevel parses it back to 5.
     */
    private String logLevel = "3"; //default

    private boolean ignoreError = false;

    private ExecuteOptions executeOption = ExecuteOptions.ALWAYS;

    private String name;

    /**
     * toString returns the text given through setName and is null until then; enum constants are
     * shared singletons, so setName changes that text for every user of the constant.
     */
    public static enum ExecuteOptions {
        ALWAYS,
        ONCE,
        CONDITIONAL;

        private String name = null;
        
        public String toString() {
            return name;
        }
        
        public void setName(String sname){
            name = sname; 
        }
    }

    private boolean logFinalCommand = false;

    private OdiTechnology.ExecutionChannel exeChannel = null;
    
    /**
     * Keys are random UUID strings, so only the values carry meaning; addGenerationCondition keeps
     * out values equal to one already present.
     */
    private Map<String, ProcedureOption> generationConditions = new HashMap<String, ProcedureOption>();

    // On Source Command
    private OdiProcedureLineCmd.CommitMode src_commitMode = null;

    /**
     * A null here means auto-commit: getOnSourceCommand then passes true for the auto-commit flag,
     * which also drops src_commitMode.
     */
    private Integer src_transactionChannel;

    private OdiProcedureLineCmd.IsolationLevel src_isolationLevel = null;

    private ValueHolderInterface src_executionContext = new ValueHolder();

    private ValueHolderInterface src_technology = new ValueHolder();

    private ValueHolderInterface src_logicalSchema = new ValueHolder();

    /**
     * Holds a WorkText; the source text and encryption accessors cast its value to WorkText.
     */
    private ValueHolderInterface src_expression = new ValueHolder();

    // On Target Command
    private OdiProcedureLineCmd.CommitMode tgt_commitMode = null;

    private Integer tgt_transactionChannel;

    private OdiProcedureLineCmd.IsolationLevel tgt_isolationLevel = null;

    private ValueHolderInterface tgt_executionContext = new ValueHolder();

    private ValueHolderInterface tgt_technology = new ValueHolder();

    private ValueHolderInterface tgt_logicalSchema = new ValueHolder();

    /**
     * Protected, unlike the other command fields, so subclasses can reach the target text holder
     * directly.
     */
    protected ValueHolderInterface tgt_expression = new ValueHolder();

    // Constructors
    protected OdiProcedureLine() {
        super();
    }

    /**
     * Creates a line in the given procedure.
     * 
     * @param pProcedure Parent procedure
     * @param pName Procedure line name
     */
    OdiProcedureLine(OdiProcedure<? extends OdiProcedureLine> pProcedure,
                     String pName) {
        super();
        this.procedure.setValue(pProcedure);
        this.name = pName;
    }

    /**
     * Adapter constructor.
     * 
     * @param pProcedure Adapter procedure
     * @param pName Procedure line name
     */
    OdiProcedureLine(IProcedure pProcedure,
                     String pName) {
        this.procedure.setValue(pProcedure);
        this.name = pName;
    }

    OdiProcedureLine(String pName) {
        super();
        this.name = pName;
    }

    // Revert to default operational behavior (lack of)
    void resetToDefaults() {
        logCounter = LogCounter.NONE;
        logLevel = "3";
        ignoreError = false;
        executeOption =  ExecuteOptions.ALWAYS;
        logFinalCommand = false;
        generationConditions.clear();
        setOnSourceCommand(null);
        setOnTargetCommand(null);
    }

    @SuppressWarnings("unchecked")
    public OdiProcedure<? extends OdiProcedureLine> getProcedure() {
        return (OdiProcedure<? extends OdiProcedureLine>) ValueHolderHelper.getValue(this.procedure);
    }

    public IRepositoryEntity getSecurityContainer() {
        // Security checks for a line are made against its parent procedure.
        return getProcedure();
    }

    // Commands
    public int getOrder() {
        return this.order;
    }

    public void setOrder(int pOrder) {
        this.order = pOrder;
    }

    public void setLogCounter(LogCounter logCounter) {
        Assert.notNull(logCounter, "logCounter");
        this.logCounter = logCounter;
    }

    public LogCounter getLogCounter() {
        return this.logCounter;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = String.valueOf(logLevel);
    }

    public int getLogLevel() {
        // Throws NumberFormatException if the stored text is not an integer; setLogLevel always
        // stores one.
        return Integer.parseInt(logLevel);
    }

    public void setIgnoreError(boolean ignoreError) {
        this.ignoreError = ignoreError;
    }

    public boolean isIgnoreError() {
        return this.ignoreError;
    }

    public void setLogFinalCommand(boolean pLogFinalCommand) {
        this.logFinalCommand = pLogFinalCommand;
    }

    public boolean getLogFinalCommand() {
        return this.logFinalCommand;
    }

    /**
     * Tells if a line generated is always generated or not.
     * 
     * @return true if the execute option is ALWAYS
     */
    public boolean isAlwaysGenerated() {
        return this.executeOption.equals(ExecuteOptions.ALWAYS);
    } 

    public void setExecutionOptionType (ExecuteOptions pGenerateType){
        this.executeOption = pGenerateType;
    }
    
    /**
     * Sets AlwaysGenerated to true or false.
     * 
     * @param isAlwaysGenerated new value for alwaysGenerated
     */
    public void setAlwaysGenerated(boolean isAlwaysGenerated) {
        // A false argument selects CONDITIONAL and never ONCE; ONCE can only be set through
        // setExecutionOptionType.
        if (isAlwaysGenerated) {
            this.executeOption = ExecuteOptions.ALWAYS;
        }
        else {
            this.executeOption=ExecuteOptions.CONDITIONAL;
        }
    }
    
    public ExecuteOptions getExecuteOption(){
        return this.executeOption; 
    }
    
    public void setName(String pName) {
        // Rejects null or blank names first, then any name longer than 400 characters.
        Assert.hasText(pName, "name");
        Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
            "name", NAME_MAX_LENGTH);

        this.name = pName;
    }

    public String getTargetExpressionText() {
        // Returns null when no text entity is attached, otherwise the string form of the WorkText.
        if (this.tgt_expression.getValue() == null)
            return null;
        else
            return this.tgt_expression.getValue().toString();
    }

    public void setTargetExpressionText(String value) {
        // Null or empty input is stored as a single space, so the text is never set to empty; the
        // holder must already contain a WorkText, because its value is cast and used directly.
        if (value == null || value.length() == 0) {
            value = " ";
        }
        WorkText wt = (WorkText)this.tgt_expression.getValue();
        wt.setText(value);
    }

    public String getSourceExpressionText() {
        if (this.src_expression.getValue() == null)
            return null;
        else
            return this.src_expression.getValue().toString();
    }

    /**
     * Follows the same rules as setTargetExpressionText, applied to the source text.
     */
    public void setSourceExpressionText(String value) {
        if (value == null || value.length() == 0) {
            value = " ";
        }
        WorkText wt = (WorkText)this.src_expression.getValue();
        wt.setText(value);
    }

    /**
     * Reports false rather than failing when no source text is attached; the key and vector
     * getters below return null in that case.
     */
    public boolean getIsSourceExpressionTextEncrypted() {
        if (this.src_expression.getValue() == null)
            return false;
        else {
            WorkText wt = (WorkText)this.src_expression.getValue();
            return wt.isEncrypted();
        }
    }
    
    public String getSourceExpressionTextEncryptionKey() {
        if (this.src_expression.getValue() == null)
            return null;
        else {
            WorkText wt = (WorkText)this.src_expression.getValue();
            return wt.getEncryptionKey();
        }
    }
    
    public String getSourceExpressionTextEncryptionKeyVector() {
        if (this.src_expression.getValue() == null)
            return null;
        else {
            WorkText wt = (WorkText)this.src_expression.getValue();
            return wt.getEncryptionKeyVector();
        }
    }    
    
    public boolean getIsTargetExpressionTextEncrypted() {
        if (this.tgt_expression.getValue() == null)
            return false;
        else {
            WorkText wt = (WorkText)this.tgt_expression.getValue();
            return wt.isEncrypted();
        }
    } 
    
    public String getTargetExpressionTextEncryptionKey() {
        if (this.tgt_expression.getValue() == null)
            return null;
        else {
            WorkText wt = (WorkText)this.tgt_expression.getValue();
            return wt.getEncryptionKey();
        }
    }
    
    public String getTargetExpressionTextEncryptionKeyVector() {
        if (this.tgt_expression.getValue() == null)
            return null;
        else {
            WorkText wn = (WorkText)this.tgt_expression.getValue();
            return wn.getEncryptionKeyVector();
        }
    }
    public String getName() {
        return this.name;
    }

    public Collection<ProcedureOption> getGenerationConditions() {
        // A read-only view over the map's values, so callers see later additions and removals but
        // cannot change the map through it.
        return Collections.unmodifiableCollection(this.generationConditions.values());
    }

    public void addGenerationCondition(ProcedureOption pOption) {
        Assert.notNull(pOption, "option");
        // Membership is checked with equals over the current values, so an equal option is not
        // added a second time.
        validateOption(pOption);
        if (false == getGenerationConditions().contains(pOption)) {
            this.generationConditions.put(UUID.randomUUID().toString(), pOption);
        }
    }

    public void removeGenerationCondition(ProcedureOption pOption) {
        Assert.notNull(pOption, "option");
        // When the option comes from another procedure, both procedure names are logged before
        // validateOption rejects it.
        if (!pOption.getProcedure().equals(this.getProcedure())) {
            JAVA_LOGGER.fine(pOption.getProcedure().getName());
            JAVA_LOGGER.fine(this.getProcedure().getName());
        }
        validateOption(pOption);
        // Matches by reference, not by equals, so only the exact instance that was added is
        // removed; the break right after remove stops iteration over the now modified key set.
        for (String key : this.generationConditions.keySet()) {
            if (this.generationConditions.get(key) == pOption) {
                this.generationConditions.remove(key);
                break;
            }
        }

    }

    protected void validateOption(ProcedureOption pOption) {
        Assert.isTrue(pOption.getProcedure().equals(this.getProcedure()),
            Messages.ERR_PROJECT_OPTION_MUST_BE_IN_THE_SAME_PROC);
    }

    // On Source Command
    public OdiProcedureLineCmd getOnSourceCommand() {
        // Builds a new command on each call, so changing the returned object does not change this
        // line. The third argument is true when no channel is stored, and the command's
        // constructor then clears the commit mode as well: a COMMIT mode with a null channel comes
        // back with both fields null.
        return new OdiProcedureLineCmd(this.src_commitMode, this.src_transactionChannel, this.src_transactionChannel == null,
            this.src_isolationLevel, (OdiContext) ValueHolderHelper.getValue(this.src_executionContext),
            (OdiTechnology) ValueHolderHelper.getValue(this.src_technology),
            (OdiLogicalSchema) ValueHolderHelper.getValue(this.src_logicalSchema), ExpressionUtils.getExpression(this.src_expression));
    }

    public void setOnSourceCommand(OdiProcedureLineCmd command) {
        // A null command stands for an empty one, so every source field is cleared to null.
        OdiProcedureLineCmd _cmd = (command != null ? command : new OdiProcedureLineCmd());

        this.src_commitMode = _cmd.getCommitMode();
        this.src_transactionChannel = _cmd.getTransactionChannel();
        this.src_isolationLevel = _cmd.getIsolationLevel();
        this.src_executionContext.setValue(_cmd.getExecutionContext());
        this.src_technology.setValue(_cmd.getTechnology());
        this.src_logicalSchema.setValue(_cmd.getLogicalSchema());
        // The source text is tagged with the column-line origin constant, while the target text
        // uses the definition-line one.
        ExpressionUtils.setExpression(this.src_expression, WorkTextOrig.PROCEDURE_COL_LINE_TEXT, _cmd.getExpression());
    }

    // On Target Command
    public OdiProcedureLineCmd getOnTargetCommand() {
        return new OdiProcedureLineCmd(this.tgt_commitMode, this.tgt_transactionChannel, this.tgt_transactionChannel == null,
            this.tgt_isolationLevel, (OdiContext) ValueHolderHelper.getValue(this.tgt_executionContext),
            (OdiTechnology) ValueHolderHelper.getValue(this.tgt_technology),
            (OdiLogicalSchema) ValueHolderHelper.getValue(this.tgt_logicalSchema), ExpressionUtils.getExpression(this.tgt_expression));
    }

    public void setOnTargetCommand(OdiProcedureLineCmd command) {
        OdiProcedureLineCmd _cmd = (command != null ? command : new OdiProcedureLineCmd());

        this.tgt_commitMode = _cmd.getCommitMode();
        this.tgt_transactionChannel = _cmd.getTransactionChannel();
        this.tgt_isolationLevel = _cmd.getIsolationLevel();
        this.tgt_executionContext.setValue(_cmd.getExecutionContext());
        this.tgt_technology.setValue(_cmd.getTechnology());
        this.tgt_logicalSchema.setValue(_cmd.getLogicalSchema());
        ExpressionUtils.setExpression(this.tgt_expression, WorkTextOrig.PROCEDURE_DEF_LINE_TEXT, _cmd.getExpression());
    }

    public Serializable getInternalId() {
        return lineId;
    }


    /**
     * Copies the details of another line into this line.
     * 
     * @param pLine line to copy details from
     */
    void copyFrom(OdiProcedureLine pLine) {
        // The other line's commands are read as fresh objects and copied field by field into this
        // line's holders.
        setOnSourceCommand(pLine.getOnSourceCommand());
        setOnTargetCommand(pLine.getOnTargetCommand());
        for (ProcedureOption option : pLine.getGenerationConditions()) {
            // Options are matched by name in this line's own procedure, which must already contain
            // an option of that name because the result is used without a null check.
            ProcedureOption procedureOption = this.getProcedure().getOption(option.getName());
            procedureOption.copyFrom(option);
            procedureOption.setPosition(option.getPosition());
            // The group is added to this procedure, by name, only when the source option has a
            // non-empty group name; otherwise the target option keeps its current group.
            if (option.getOptionGroup() != null && option.getOptionGroup().getName() != null && !option.getOptionGroup().getName().equals("")){
                procedureOption.setOptionGroup(this.getProcedure().addOptionGroup(option.getOptionGroup().getName()));
            }
            procedureOption.setOptionType(option.getOptionType());
            // Choice values are copied only for CHOICE options.
            if (option.getOptionType() == ProcedureOption.OptionType.CHOICE){
                procedureOption.setChoiceOptionValues(option.getChoiceOptionValues());
            }
            // validateOption passes here because the option was taken from this line's own
            // procedure.
            this.addGenerationCondition(procedureOption);
        }
        // Plain settings are copied after the conditions; the name and order are not copied.
        this.setExecutionOptionType(pLine.getExecuteOption());
        this.setIgnoreError(pLine.isIgnoreError());
        this.setLogFinalCommand(pLine.getLogFinalCommand());
        this.setLogCounter(pLine.getLogCounter());
        this.setLogLevel(pLine.getLogLevel());
        this.setLineType(pLine.getLineType());
        this.setLineExeChannel(pLine.getLineExeChannel());
    }
    
    @Override
    public List<IProcedureOption> getGenerationConditionOptions() {
        // Copies the options into a new modifiable list, typed as IProcedureOption, so the caller
        // never touches the map.
        Collection<ProcedureOption> conds = getGenerationConditions();
        List<IProcedureOption> result = new ArrayList<IProcedureOption>();
        for (ProcedureOption cond : conds) {
            result.add(cond);
        }
        return result;
    }

    @Override
    public void addGenerationConditionOption(IProcedureOption opt) {
        // Any IProcedureOption that is not a ProcedureOption fails here with ClassCastException.
        addGenerationCondition((ProcedureOption)opt);
    }

    @Override
    public LineType getLineType() {
        return this.mLineType;
    }

    public void setLineType(LineType ltype) {
        this.mLineType = ltype;
    }

    public void setLineType(String ltype) {
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        this.mLineType = LineType.valueOf(ltype);
    }
    
    public OdiTechnology.ExecutionChannel getLineExeChannel()
    {
    	return this.exeChannel;
    }
    
    public void setLineExeChannel(OdiTechnology.ExecutionChannel exeChnl)
    {
    	this.exeChannel=exeChnl;
    }
    
    @SuppressWarnings("unused") @Deprecated
    public static class OdiProcedureLineId implements Serializable {
        private Number procedure;

        private Number order;

        // Constructors
        @SuppressWarnings("unused")
        private OdiProcedureLineId() {
        }

        public OdiProcedureLineId(Number pProcedureId,
                                  Number pOrder) {
            this.procedure = pProcedureId;
            this.order = pOrder;
        }

        /**
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            final int PRIME = 31;
            int result = 1;
            // Each field is folded in as 31 * result + hash, with null counting as 0; when both
            // fields are null the result is 31 * (31 * 1 + 0) + 0 = 961.
            result = PRIME * result + ((order == null) ? 0 : order.hashCode());
            result = PRIME * result + ((procedure == null) ? 0 : procedure.hashCode());
            return result;
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final OdiProcedureLineId other = (OdiProcedureLineId)obj;
            if (order == null) {
                if (other.order != null)
                    return false;
            }
            else if (!order.equals(other.order))
                return false;
            if (procedure == null) {
                if (other.procedure != null)
                    return false;
            }
            else if (!procedure.equals(other.procedure))
                return false;
            return true;
        }

        // Commands
        public Number getOrder() {
            return order;
        }

        public Number getProcedureId() {
            return this.procedure;
        }
    }
}
