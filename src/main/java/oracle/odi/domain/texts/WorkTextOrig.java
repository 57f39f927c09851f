package oracle.odi.domain.texts;

import com.torrorix.dwg.dbobj.SnpOrigTxt;

import java.util.ArrayList;
import java.util.Collection;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.resources.Messages;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

/**
 *
 * This enumerations give the possible origins of texts in the repository
 *
 */
public class WorkTextOrig {

	/**
	 * Must stay declared above the constants. Static initializers run in textual order and each
	 * constructor adds to this list, so moving it below them would hit a null list during class
	 * loading. The capacity is only an initial size.
	 */
	private static final Collection<WorkTextOrig> sOrigs = new ArrayList<WorkTextOrig>(30);

	/**
	 * SQL of the condition
	 */
	public static final WorkTextOrig CONDITION_SQL_TXT = new WorkTextOrig(SnpOrigTxt.getSnpCondComplexOrig());
	/**
	 * Message if the condition isn't respected
	 */
	public static final WorkTextOrig CONDITION_MESSAGE_TXT = new WorkTextOrig(SnpOrigTxt.getSnpCondDescOrig());
	/**
	 * Description of the data store
	 */
	public static final WorkTextOrig DATA_STORE_DESCRIPTION = new WorkTextOrig(SnpOrigTxt.getSnpTableDescOrig());
	/**
	 * Description of the model
	 */
	public static final WorkTextOrig MODEL_DESCRIPTION = new WorkTextOrig(SnpOrigTxt.getSnpModelDescOrig());
	/**
	 * Description of the model folder
	 */
	public static final WorkTextOrig MODEL_FOLDER_DESCRIPTION = new WorkTextOrig(SnpOrigTxt.getSnpModFolderDescOrig());
	/**
	 * Override value of an option for a procedure of a package
	 */
	public static final WorkTextOrig OVERRIDEN_OPTION_LONG_VALUE = new WorkTextOrig(SnpOrigTxt.getSnpUeUsedTxtValue());
	/**
	 * The description of a knowledge module (IKM, LKM...) for a procedure of a package
	 */
	public static final WorkTextOrig PROCEDURE_DESCRIPTION = new WorkTextOrig(SnpOrigTxt.getSnpTrtDescOrig());
	/**
	 * Help text of an option for a knowledge module used for a procedure of a package
	 */
	public static final WorkTextOrig PROCEDURE_OPTION_HELP = new WorkTextOrig(SnpOrigTxt.getSnpUserExitHelpOrig());
	/**
	 * Default long value of an option for a knowledge module used for a procedure of a package
	 */
	public static final WorkTextOrig PROCEDURE_OPTION_LONG_DEFAULT_VALUE = new WorkTextOrig(SnpOrigTxt.getSnpUserExitLongTxtValueOrig());
	/**
	 * Text for a column line in a knowledge module used for a procedure of a package
	 */
	public static final WorkTextOrig PROCEDURE_COL_LINE_TEXT = new WorkTextOrig(SnpOrigTxt.getSnpLineTrtColOrig());
	/**
	 * Text for a definition line in a knowledge module used for a procedure of a package
	 */
	public static final WorkTextOrig PROCEDURE_DEF_LINE_TEXT = new WorkTextOrig(SnpOrigTxt.getSnpLineTrtDefOrig());
	/**
	 * Description of the column
	 */
	public static final WorkTextOrig COLUMN_LONG_DESCRIPTION = new WorkTextOrig(SnpOrigTxt.getSnpColDescOrig());
	/**
	 * Description of the variable
	 */
	public static final WorkTextOrig VARIABLE_DESCRIPTION = new WorkTextOrig(SnpOrigTxt.getSnpVarDescOrig());
	/**
	 * Refresh query for the variable.
	 */
	public static final WorkTextOrig VARIABLE_REFRESH_QUERY = new WorkTextOrig(SnpOrigTxt.getSnpVarTxtVarIn());
	/**
	 * Long text value of the variable
	 */
	public static final WorkTextOrig VARIABLE_LONG_TEXT_VALUE = new WorkTextOrig(SnpOrigTxt.getSnpVarTxtValueOrig());
	/**
	 * Description of the interface
	 */
	public static final WorkTextOrig INTERFACE_LONG_DESCRIPTION = new WorkTextOrig(SnpOrigTxt.getSnpPopDescOrig());
	/**
	 * Description of the package
	 */
	public static final WorkTextOrig PACKAGE_LONG_DESCRIPTION = new WorkTextOrig(SnpOrigTxt.getSnpPackDescOrig());
	/**
	 * Long command of the step
	 */
	public static final WorkTextOrig STEP_COMMAND_TEXT = new WorkTextOrig(SnpOrigTxt.getSnpStepActionOrig());
	/**
	 * Variable text of the step
	 */
	public static final WorkTextOrig STEP_VARIABLE_TXT = new WorkTextOrig(SnpOrigTxt.getSnpStepVarValueOrig());
	/**
	 * SQL expression of a reference
	 */
	public static final WorkTextOrig REFERENCE_SQL_EXPRESSION = new WorkTextOrig(SnpOrigTxt.getSnpJoinComplexOrig());
	/**
	 * SQL expression of a clause in a mapping in a interface
	 */
	public static final WorkTextOrig GENERIC_CLAUSE_SQL_EXPRESSION = new WorkTextOrig(SnpOrigTxt.getSnpPopClauseTxtSQL());
	/**
	 * Business rule of a clause in a mapping in a interface
	 */
	public static final WorkTextOrig GENERIC_CLAUSE_BUSINESS_RULE = new WorkTextOrig(SnpOrigTxt.getSnpPopClauseTxtDesc());
	/**
	 * Target column mapping
	 */
	public static final WorkTextOrig TARGET_COLUMN_SQL_TXT = new WorkTextOrig(SnpOrigTxt.getSnpPopColMappingOrig());
	/**
	 * 	Map expression
	 */
	public static final WorkTextOrig POP_MAPPING_SQL_EXPRESSION = new WorkTextOrig(SnpOrigTxt.getSnpPopMappingTxtMap());
	/**
	 * Target column business rule
	 */
	public static final WorkTextOrig TARGET_COLUMN_BUSINESS_RULE = new WorkTextOrig(SnpOrigTxt.getSnpPopColMappingDescOrig());
	/**
	 * User function name
	 */
	public static final WorkTextOrig USER_FUNCTION_STRING = new WorkTextOrig(SnpOrigTxt.getSnpUFuncTxtDef());
	/**
	 * User function description
	 */
	public static final WorkTextOrig USER_FUNCTION_DESCRIPTION = new WorkTextOrig(SnpOrigTxt.getSnpUFuncTxtDesc());
	/**
	 * User function implementation
	 */
	public static final WorkTextOrig USER_FUNCTION_IMPL_STRING = new WorkTextOrig(SnpOrigTxt.getSnpUFuncImplTxtImpl());
	/**
	 * CDC Subscriber list used when executing actions on CDC journals
	 */
	public static final WorkTextOrig CDC_SUBSCRIBERS = new WorkTextOrig(SnpOrigTxt.getSnpStepCdcSubscribers());
	/**
	 *  Specific where clause of the sequence
	 */
	public static final WorkTextOrig SEQUENCE_SPC_WHERE = new WorkTextOrig(SnpOrigTxt.getSnpSequenceSpcWhere());
	/**
	 * Condition to display an option
	 */
	public static final WorkTextOrig PROCEDURE_OPTION_CONDITION_EXPR = new WorkTextOrig(SnpOrigTxt.getSnpUserExitExprOrig());

	private long iOrigTxt;
	private String name;
	private String snpsTable;
	private String snpsCol;

	/**
	 * Unwraps the id to a primitive long and copies the name, table and column into this
	 * instance's own fields.
	 */
	private WorkTextOrig(final SnpOrigTxt pSnpOrigTxt) {
		this(pSnpOrigTxt.getITxtOrig().getLongValue(), pSnpOrigTxt.getOrigineName(), pSnpOrigTxt.getSnpsTable(), pSnpOrigTxt.getSnpsCol());
	}

	private WorkTextOrig(final long pIOrigTxt, final String pName, final String pSnpsTable, final String pSnpsCol) {
		iOrigTxt = pIOrigTxt;
		name = pName;
		snpsTable = pSnpsTable;
		snpsCol = pSnpsCol;

		// Every instance registers itself. Both constructors are private, so the list holds
		// exactly the constants above, in declaration order.
		sOrigs.add(this);
	}

	/**
	 * Get the enumeration's object that matches the given id
	 *
	 * @param pOrigId
	 * @return
	 * @throws DomainRuntimeException
	 *            if the text wasn't found
	 */
	public static WorkTextOrig getWorkTextOrig(final long pOrigId) {

		// Linear scan in declaration order, so when several constants share an id the
		// earliest-declared one is returned. An unknown id throws instead of returning null.
		for (WorkTextOrig orig : sOrigs) {
			if (orig.getOrigTxtId() == pOrigId) {
				return orig;
			}
		}

		throw new DomainRuntimeException(
				Messages.ERR_TEXTS_TEXT_WASNT_FOUND, pOrigId);
	}

	@Deprecated
	public Number getIOrigTxt() {
		// The primitive id is boxed to a Long.
		return getOrigTxtId();
	}

	public long getOrigTxtId() {
		return iOrigTxt;
	}

	public String getName() {
		return name;
	}

	public String getSnpsCol() {
		return snpsCol;
	}

	public String getSnpsTable() {
		return snpsTable;
	}

	/**
	 * Get the text origin instance in the backend. Only one text origin takes
	 * only one text instance
	 *
	 * @param pTxtId
	 * @param pSession
	 * @return
	 */
	public Object getTextOrigInstance(final Number pTxtId,
			final AbstractSession pSession) {

		// Fails with a domain error when no descriptor maps the text column, rather than querying
		// with no class.
		final ClassDescriptor origDescriptor = getTextOrigDescriptor(pSession);

		if (origDescriptor == null) {
			throw new DomainRuntimeException(
					Messages.ERR_TEXTS_WRONG_CLASS_DESCRIPTOR, this);
		}

		// Matches rows whose text column holds the given text id; readObject yields a single
		// object.
		final Expression expression = new ExpressionBuilder().getField(
				getSnpsCol()).equal(pTxtId);

		return pSession.readObject(origDescriptor.getJavaClass(), expression);
	}

	/**
	 * Get a class descriptor that is mapped to the column that contain the text
	 * id in the database
	 *
	 * @param pSession
	 * @return
	 */
	public ClassDescriptor getTextOrigDescriptor(final AbstractSession pSession) {

		// Returns the first descriptor whose table name equals getSnpsTable() exactly, case
		// included, and which has a one-to-one mapping on getSnpsCol(). Other mapping kinds are
		// ignored. Order follows the session's descriptor map, and null is returned when nothing
		// matches.
		for (Object o : pSession.getDescriptors().values()) {
			final ClassDescriptor desc = (ClassDescriptor) o;

			if (getSnpsTable().equals(desc.getTableName())) {
				for (final DatabaseMapping mapping : desc.getMappings()) {
					if (mapping instanceof OneToOneMapping) {
						for (DatabaseField f : mapping.getFields()) {

							if (f.getName().equals(getSnpsCol())) {
								return desc;
							}
						}
					}

				} // -- each mapping of the class
			}

		}

		return null;
	}

	@Override
	public String toString() {
		// Example: id 12, table T and column C give "ID: 12 - T.C".
		return "ID: " + getOrigTxtId() + " - " + getSnpsTable() + "."
				+ getSnpsCol();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id takes part, matching equals. The long is folded by XOR of its high and low
		// halves, so id 5 gives 31 * 1 + 5 = 36.
		result = prime * result + (int) (iOrigTxt ^ (iOrigTxt >>> 32));
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		WorkTextOrig other = (WorkTextOrig) obj;
		// Equality rests on the id alone; name, table and column are not compared.
		if (iOrigTxt != other.iOrigTxt) {
			return false;
		}
		return true;
	}

}
