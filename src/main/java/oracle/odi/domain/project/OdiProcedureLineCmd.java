/*
 * Value object for one side of a procedure line's command: its transaction settings, isolation
 * level, execution context, technology, logical schema and expression. Auto-commit is represented
 * by a null commit mode together with a null transaction channel. setTransactionBehavior leaves
 * that state and setAutoCommitMode returns to it. The deprecated isolation level NONE becomes null
 * on every path into the object, and the two nested enums translate their values to the session
 * task log's runtime enums.
 */
package oracle.odi.domain.project;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.Expression;

public class OdiProcedureLineCmd {
    public static enum CommitMode {
       COMMIT
     , COMMIT_AFTER_1000_ROWS
     , DO_NOT_COMMIT
     ;
        
        /**
         * COMMIT and COMMIT_AFTER_1000_ROWS map to runtime constants of the same name, and
         * DO_NOT_COMMIT maps to NO_COMMIT.
         */
        public OdiSessionTaskLog.CommitMode convertToRuntimeCommitMode() {
            switch (this) {
              case COMMIT:
                return OdiSessionTaskLog.CommitMode.COMMIT;
              case COMMIT_AFTER_1000_ROWS:
                return OdiSessionTaskLog.CommitMode.COMMIT_AFTER_1000_ROWS;
              case DO_NOT_COMMIT:
                return OdiSessionTaskLog.CommitMode.NO_COMMIT;
            }
            
            return OdiSessionTaskLog.CommitMode.valueOf(this.toString());
        }
    }

    public static enum IsolationLevel {
       READ_UNCOMMITTED
     , READ_COMMITTED
     , REPEATABLE_READ
     , SERIALIZABLE
     , @Deprecated NONE
     , DEFAULT
     ;
        
        /**
         * NONE maps to null. READ_COMMITTED and READ_UNCOMMITTED map to runtime constants spelled
         * READ_COMMITED and READ_UNCOMMITED. Every other constant is looked up by its identical
         * name, and valueOf throws IllegalArgumentException if the runtime enum lacks that name.
         */
        public OdiSessionTaskLog.IsolationLevel convertToRuntimeIsolationLevel() {
            if (this == NONE)
                return null;

            switch (this) {
              case READ_COMMITTED:
                return OdiSessionTaskLog.IsolationLevel.READ_COMMITED;
              case READ_UNCOMMITTED:
                return OdiSessionTaskLog.IsolationLevel.READ_UNCOMMITED;
            }
    
            return OdiSessionTaskLog.IsolationLevel.valueOf(this.toString());
        }
    }
        
    private CommitMode commitMode = null;
    private Integer transactionChannel = null;
    private IsolationLevel isolationLevel = null;

    private OdiContext executionContext = null;
    private OdiTechnology technology = null;
    private OdiLogicalSchema logicalSchema = null;
    private Expression expression = null;

    // Constructors
    public OdiProcedureLineCmd() {
        super();
    }

    /**
     * Fields are assigned first and the auto-commit flag is applied last, so a true flag discards
     * both pCommitMode and pTransactionChannel.
     */
    public OdiProcedureLineCmd(CommitMode pCommitMode, Integer pTransactionChannel,
                               boolean pAutoCommitMode,
                               IsolationLevel pIsolationLevel, OdiContext pExecutionContext,
                               OdiTechnology pTechnology, OdiLogicalSchema pLogicalSchema,
                               Expression pExpression) {
        super();

        this.commitMode = pCommitMode;
        this.transactionChannel = pTransactionChannel;
        if (pIsolationLevel == IsolationLevel.NONE)
            pIsolationLevel = null;
        this.isolationLevel = pIsolationLevel;
        this.executionContext = pExecutionContext;
        this.technology = pTechnology;
        this.logicalSchema = pLogicalSchema;
        this.expression = pExpression;

        if (pAutoCommitMode) {
            this.setAutoCommitMode();
        }
    }
    /**
     * Copy Constructor
     * @param pOdiProcedureLineCmd
     * @param deepCopy
     */
    public OdiProcedureLineCmd(OdiProcedureLineCmd pOdiProcedureLineCmd, boolean deepCopy) {
        // Only the expression can be duplicated; the context, technology and schema references are
        // always shared with the source command.
        super();

        this.commitMode = pOdiProcedureLineCmd.commitMode;
        this.transactionChannel = pOdiProcedureLineCmd.transactionChannel;
        this.isolationLevel = pOdiProcedureLineCmd.isolationLevel;
        this.executionContext = pOdiProcedureLineCmd.executionContext;
        this.technology = pOdiProcedureLineCmd.technology;
        this.logicalSchema = pOdiProcedureLineCmd.logicalSchema;
        if (deepCopy) {
        	this.expression = new Expression(pOdiProcedureLineCmd.expression);
        }
        else {
            this.expression = pOdiProcedureLineCmd.expression;
        }
    }
    
    public OdiProcedureLineCmd(OdiProcedureLineCmd pOdiProcedureLineCmd) {
    	this(pOdiProcedureLineCmd, false);
    }

    /**
     * Compares all seven fields, null-safely; hashCode folds in the same seven fields, so equal
     * commands produce equal hashes.
     */
    public boolean equals(Object pObject) {
        if (this == pObject)
            return true;
        if (!(pObject instanceof OdiProcedureLineCmd))
            return false;
        final OdiProcedureLineCmd other = (OdiProcedureLineCmd)pObject;
        if (commitMode == null ? other.commitMode != null : !commitMode.equals(other.commitMode)) {
            return false;
        }
        if (transactionChannel == null ? other.transactionChannel != null
                                       : !transactionChannel.equals(other.transactionChannel)) {
            return false;
        }
        if (isolationLevel == null ? other.isolationLevel != null : !isolationLevel.equals(other.isolationLevel)) {
            return false;
        }
        if (executionContext == null ? other.executionContext != null : !executionContext.equals(other.executionContext)) {
            return false;
        }
        if (technology == null ? other.technology != null : !technology.equals(other.technology)) {
            return false;
        }
        if (logicalSchema == null ? other.logicalSchema != null : !logicalSchema.equals(other.logicalSchema)) {
            return false;
        }
        if (expression == null ? other.expression != null : !expression.equals(other.expression)) {
            return false;
        }
         
        return true;
    }

    public int hashCode() {
        final int PRIME = 37;
        int result = 1;
        result = PRIME * result + ((commitMode == null) ? 0 : commitMode.hashCode());
        result = PRIME * result + ((transactionChannel == null) ? 0 : transactionChannel.hashCode());
        result = PRIME * result + ((isolationLevel == null) ? 0 : isolationLevel.hashCode());
        result = PRIME * result + ((executionContext == null) ? 0 : executionContext.hashCode());
        result = PRIME * result + ((technology == null) ? 0 : technology.hashCode());
        result = PRIME * result + ((logicalSchema == null) ? 0 : logicalSchema.hashCode());
        result = PRIME * result + ((expression == null) ? 0 : expression.hashCode());
        return result;
    }

    public CommitMode getCommitMode() {
        return this.commitMode;
    }

    public Integer getTransactionChannel() {
        return this.transactionChannel;
    }

    public void setTransactionBehavior(int pTransactionChannel, CommitMode pCommitMode)
                                throws IllegalArgumentException {
        // Zero is an accepted channel and only negative values are rejected; a call with a null
        // commit mode still sets the channel, so the command leaves auto-commit mode.
        Assert.isTrue(pTransactionChannel >= 0, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_BE_NEGATICE,
            "transactionChannel");

        this.transactionChannel = pTransactionChannel;
        this.commitMode = pCommitMode;
    }

    public void setAutoCommitMode() {
        this.commitMode = null;
        this.transactionChannel = null;
    }

    public boolean isAutoCommitMode() {
        // True only when both fields are null; a channel set with a null commit mode does not
        // count as auto-commit.
        return this.commitMode == null && this.transactionChannel == null;
    }
    
    public void setIsolationLevel(IsolationLevel pIsolationLevel) {
        // NONE is stored as null, so getIsolationLevel never returns NONE, and reading back null
        // cannot tell whether NONE or null was passed.
        if (pIsolationLevel == IsolationLevel.NONE)
            pIsolationLevel = null;

        this.isolationLevel = pIsolationLevel;
    }

    
    public IsolationLevel getIsolationLevel() {
        return this.isolationLevel;
    }

    public void setExecutionContext(OdiContext pExecutionContext) {
        this.executionContext = pExecutionContext;
    }

    public OdiContext getExecutionContext() {
        return this.executionContext;
    }

    public void setTechnology(OdiTechnology pTechnology) {
        this.technology = pTechnology;
    }

    public OdiTechnology getTechnology() {
        return this.technology;
    }

    public void setLogicalSchema(OdiLogicalSchema pLogicalSchema) {
        this.logicalSchema = pLogicalSchema;
    }

    public OdiLogicalSchema getLogicalSchema() {
        return this.logicalSchema;
    }

    public void setExpression(Expression pExpression) {
        this.expression = pExpression;
    }

    public Expression getExpression() {
        return this.expression;
    }
}
