package oracle.odi.query;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import oracle.odi.internal.util.ErrorMessageUtils;

/**
 * Translates an ODI SQL request (e.g. including #variables and ODI sequences)
 * into a standard JDBC request
 * 
 *
 */
public class OdiSQLTranslator {

	/** ODI domain messages */
	private static final String DOMAIN_MESSAGES_BUNDLE_NAME =
		"oracle/odi/domain/resources/messages";

	private SqlQueryParser mQueryParser;
	private List<ISequence> mSequencesAsValues = null;
	
	/**
	 * Constructor for ODISqlTranslator - default driver type
	 * 
	 * @param pOdiSqlRequest ODI query to be translated/executed
	 */
	public OdiSQLTranslator(String pOdiSqlRequest) {
		// Without an explicit driver type, parsing uses JDBCDriverType.OTHERS.
		mQueryParser = new SqlQueryParser(pOdiSqlRequest, JDBCTemplate.JDBCDriverType.OTHERS);
	}

	/**
	 * Constructor for ODISqlTranslator - known driver type
	 * 
	 * @param pOdiSqlRequest ODI query to be translated/executed
	 * @param pDriverType JDBC Driver type
	 */
	public OdiSQLTranslator(String pOdiSqlRequest, JDBCTemplate.JDBCDriverType pDriverType) {
		mQueryParser = new SqlQueryParser(pOdiSqlRequest, pDriverType);
	}

	/**
	 * Standard JDBC request produced from the ODI one
	 * 
	 * @return jdbc sql request
	 */
	public String getJdbcSql() {
		return mQueryParser.getJdbcSql();
	}

	/**
	 * Assign values to the variables of a JDBC prepared statement. The value is
	 * not converted to a String before being assigned to the prepared
	 * statement.
	 * 
	 * @param pTemplate Template for the JDBC connection, as it knows
	 * 	how to interpret the values.
	 * @param pPreparedStmt JDBC statement
	 * @param pInputVariables values to assign to the JDBC query
	 * @throws SQLException
	 */
	public void bindInputVariables(JDBCTemplate pTemplate,
			PreparedStatement pPreparedStmt,
			InputVariables pInputVariables) throws SQLException {
		// A null variable set binds nothing. Input variables that the query never references are
		// skipped.
		if (pInputVariables != null) {
			BindVariablesMetadata stmtVariables = mQueryParser.getBindVariables();
			Iterator<String> stringIterator = pInputVariables.getVariableNames().iterator();
			while (stringIterator.hasNext()) {
				String name = stringIterator.next();
                if (stmtVariables.exists(name)) {
					IVariableValue inputVarValue = pInputVariables.getVariable(name);
					Object value = inputVarValue.getValue();
					substituteAllValues(pTemplate, pPreparedStmt, stmtVariables,
						inputVarValue.getType(), name, value);
                }
            }
		}
	}

	/**
	 * Assign values to the variables of a JDBC prepared statement. The value is
	 * not converted to a String before being assigned to the prepared
	 * statement.
	 * 
	 * @param pTemplate Template for the JDBC connection, as it knows
	 * 	how to interpret the values.
	 * @param pPreparedStmt JDBC statement
	 * @param pInputSequences values to assign to the JDBC query
	 * @throws SQLException
	 */
	public void bindInputSequences(JDBCTemplate pTemplate,
			PreparedStatement pPreparedStmt,
			InputSequences pInputSequences) throws SQLException {
		if (pInputSequences != null) {
			BindVariablesMetadata stmtVariables = mQueryParser.getBindVariables();
			Iterator<String> stringIterator = pInputSequences.getSequenceNames().iterator();
			while (stringIterator.hasNext()) {
				String name = stringIterator.next();
                ISequence sequence = pInputSequences.getSequence(name);
                String currName = sequence.getNameForCurrentValue();
                String nextName = sequence.getNameForNextValue();
                // Current and next values are bound independently. Each getter is called only when
                // its name occurs in the statement, so getNextValue is not invoked for a query
                // that only uses the current value.
                if (stmtVariables.exists(currName)) {
                    substituteAllValues(pTemplate, pPreparedStmt, stmtVariables,
                            sequence.getType(), currName, sequence.getCurrentValue());
                }
                if (stmtVariables.exists(nextName)) {
                    substituteAllValues(pTemplate, pPreparedStmt, stmtVariables,
                            sequence.getType(), nextName, sequence.getNextValue());
                }
			}
		}
	}
	
	/**
	 * A name may occur several times, so the same value is set at every recorded position. For
	 * example, a name at positions 2 and 5 gives two setValue calls. The name is marked bound only
	 * after all positions are set.
	 */
	private void substituteAllValues(JDBCTemplate pTemplate, PreparedStatement pPreparedStmt,
			BindVariablesMetadata stmtVariables, int type, String name, Object value) throws SQLException {
		Iterator<Integer> integerIterator = stmtVariables.getVariablePositionsInStatement(name).iterator();
		while (integerIterator.hasNext()) {
			Integer position = integerIterator.next();
			pTemplate.setValue(pPreparedStmt, position, value, type);
		}
		stmtVariables.setValueBound(name, true);
	}

	/**
	 * List of the variables references in the query and their occurrences
	 * 
	 * @return bind variables
	 */
	public BindVariablesMetadata getBindVariablesMetadata() {
		return mQueryParser.getBindVariables();
	}
	
    /**
     *  
     * @return true if statement has bind variables
     */
    public boolean hasBindVariables() {
		 if (mQueryParser != null)
		 {
	       	// This is true only when the parsed statement holds at least one bind placeholder.
	       	return getBindVariablesMetadata().getStmtBindCount() > 0;
		 }
		 return false;
    }

	/**
	 * Determine the sequences that are used as real values (not as indicators)
	 * 
	 * @param pInputSequences sequences provided to the query
	 */
	public void initializeSequencesAsValues(InputSequences pInputSequences) throws SQLException {
		// The list is rebuilt on each call. A null input leaves it empty, which getInfoMessage
		// treats the same as never initialized.
		mSequencesAsValues = new ArrayList<ISequence>();
		if (pInputSequences != null) {
			BindVariablesMetadata stmtVariables = mQueryParser.getBindVariables();
			Iterator<String> stringIterator = pInputSequences.getSequenceNames().iterator();
			while (stringIterator.hasNext()) {
				String name = stringIterator.next();
                ISequence inputSequence = pInputSequences.getSequence(name);
                // Only next-value references count as use as a real value. A sequence referenced
                // solely through its current value is not listed.
                if (stmtVariables.exists(inputSequence.getNameForNextValue())) {
                    mSequencesAsValues.add(inputSequence);
                }
			}
		}
	}

	/**
	 * Logging message produced when sequences are used as real values
	 * 
	 * @param pIsForDataProvider true for the source message, false for the target one
	 * @return description of the message (displayable by a user)
	 */
	public String getInfoMessage(boolean pIsForDataProvider) {
		if (mSequencesAsValues  == null || mSequencesAsValues.isEmpty()) {
			return null;
		}
		// The names are built as a bracketed, comma-separated list, for example "[SEQ_A, SEQ_B]",
		// with no separator before the first name.
		String seqNames = "[";
		String prefix = "";
		Iterator<ISequence> seqs = mSequencesAsValues.iterator();
		while (seqs.hasNext()) {
			seqNames += prefix + seqs.next().getNameForNextValue();
			prefix = ", ";
		}
		seqNames += "]";
	    String infoMessage = null;
	    // The same name list is reported under a source or a target message key.
	    if (pIsForDataProvider) {
	    	infoMessage = ErrorMessageUtils.buildErrorMessage(
	    			DOMAIN_MESSAGES_BUNDLE_NAME, Locale.getDefault(),
	            "Sequence.SequencesUsedAsValuesSource", seqNames); //$NON-NLS-1$
	    } else {
	    	infoMessage = ErrorMessageUtils.buildErrorMessage(
	    			DOMAIN_MESSAGES_BUNDLE_NAME, Locale.getDefault(),
	            "Sequence.SequencesUsedAsValuesTarget", seqNames); //$NON-NLS-1$
	    }
	    return infoMessage;
	}
}
