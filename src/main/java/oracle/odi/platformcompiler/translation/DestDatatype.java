package oracle.odi.platformcompiler.translation;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a datatype definition for the destination datatype. It is composed by a code and optionally an expression for the
 * length.
 * 
 *
 */
public class DestDatatype {

	private String mDatatypeCode;
	private String mLengthExpression;

	/**
	 * Initialize the destination type
	 * 
	 * @param pDatatypeCode
	 * @param pLengthExpression
	 */
	public DestDatatype(String pDatatypeCode, String pLengthExpression) {
		mDatatypeCode = pDatatypeCode;

		// An empty expression is stored as null so it counts as no expression.
		if (StringUtils.isEmpty(pLengthExpression)) {
			mLengthExpression = null;
		} else {
			mLengthExpression = pLengthExpression;
		}
	}

	/**
	 * Return the datatype code
	 * 
	 * @return the datatype code
	 */
	public String getDatatypeCode() {
		return mDatatypeCode;
	}

	/**
	 * Return the length of the datatype without any source length.<br>
	 * As no source length is given, this method returns null.
	 * 
	 * @return the length of the destination datatype.
	 */
	public Long getLength() {
		return getLength(null);
	}

	/**
	 * Process the expression with the specified source length to fill %L tags. The expression is either a numerical value or a
	 * script expression evaluated after the %L tags are replaced by the source length. If there is no expression or no source length,
	 * the source length is returned.
	 * 
	 * @param pSourceLength
	 * @return the computed length
	 */
	public Long getLength(Long pSourceLength) {

		// Without a source length the expression is never evaluated, so getLength() always returns
		// null.
		if (mLengthExpression == null || pSourceLength == null) {
			return pSourceLength;
		} else {
			try {
				// A purely numeric expression is a fixed length that ignores the source length.
				return Long.valueOf(mLengthExpression);
			} catch (NumberFormatException nfe) {
				String exp = mLengthExpression;
				if (pSourceLength != null) {
					// Every %L is replaced literally, e.g. "%L*2" with source length 10 becomes
					// "10*2", giving 20.
					exp = exp.replaceAll("\\Q%L\\E", pSourceLength.toString());
				}

				ScriptEngineManager manager = new ScriptEngineManager();
				// Needs a JavaScript engine registered as "js"; if none is found, engine is null
				// and eval throws NullPointerException.
				ScriptEngine engine = manager.getEngineByName("js");

				try {
					// the script result may be any numeric type (Integer or Double)
					Number res = (Number) engine.eval(exp + ";");
					// A fractional result is truncated, e.g. 12.7 gives 12.
					return res.longValue();
				} catch (ScriptException e) {
					// Script errors are reported as NumberFormatException carrying the substituted
					// expression.
					throw new NumberFormatException(exp);
				}

			}
		}

	}

	/**
	 * Return the length expression
	 * 
	 * @return the length expression or null if no length is defined.
	 */
	public String getLengthExpression() {
		return mLengthExpression;
	}
}
