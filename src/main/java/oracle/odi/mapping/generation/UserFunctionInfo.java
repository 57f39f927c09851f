package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;

/**
 * User function info: the wrapped function, the name used for calls and the
 * parameter list.
 */
public class UserFunctionInfo {

	/**
	 * Function parameter, just a name and param type id.
	 */
	public static class ParameterInfo {
		String mParameterName;
		String mParameterTypeIndex;

		/**
		 * Getter of parameterName.
		 * 
		 * @return parameterName
		 */
		public String getParameterName() {
			return mParameterName;
		}

		/**
		 * Getter of parameterTypeIndex.
		 * 
		 * @return parameterTypeIndex
		 */
		public String getParameterTypeIndex() {
			return mParameterTypeIndex;
		}

		/**
		 * Parameter info.
		 * 
		 * @param parameterName
		 *            Parameter name, without unnecessary quoting.
		 * @param parameterTypeIndex
		 *            Parameter type id. Unchecked.
		 * @throws ExpressionParseException
		 *             Declared for callers; not thrown here.
		 */
		public ParameterInfo(String parameterName, String parameterTypeIndex)
				throws ExpressionParseException {
			mParameterName = parameterName;
			mParameterTypeIndex = parameterTypeIndex;
		}
	}

	/**
	 * Null until the constructor runs; toString, getGlobalId and getImplementationString all
	 * dereference it and fail if the constructor was given null.
	 */
	private FunctionSyntaxWrapper mFunc = null;
	private String mFunctionCallName = "";
	/**
	 * Parameters keep insertion order, which is the order addParameterName was called.
	 */
	private List<ParameterInfo> mParams = new ArrayList<ParameterInfo>(1);

	/**
	 * User function info.
	 * 
	 * @param func
	 *            The function to call.
	 * @param functionCallName
	 *            Name to use for calls.
	 */
	public UserFunctionInfo(FunctionSyntaxWrapper func, 
			String functionCallName) {
		mFunc = func;
		mFunctionCallName = functionCallName;
	}

	/**
	 * The function.
	 * 
	 * @return The function.
	 */
	public FunctionSyntaxWrapper getFunction() {
		return mFunc;
	}

	/**
	 * Add parameter name.
	 * 
	 * @param paramName
	 *            Parameter name without unnecessary quoting.
	 * @param fcnParameterId
	 *            Paramter type id. Unchecked.
	 * @throws ExpressionParseException
	 *             Declared by the parameter info constructor.
	 */
	public void addParameterName(String paramName, String fcnParameterId)
			throws ExpressionParseException {
		this.mParams.add(new ParameterInfo(paramName, fcnParameterId));
	}

	/**
	 * Name for function calls.
	 * 
	 * @return Name for function calls.
	 */
	public String getFunctionCallName() {
		return mFunctionCallName;
	}

	/**
	 * The parameter list.
	 * 
	 * @return The parameter list.
	 */
	public List<ParameterInfo> getParameters() {
		// Returns the live list, so callers adding or removing entries change this object.
		return this.mParams;
	}

	/**
	 * Get parameter names in the order of the function.
	 * 
	 * @return Parameter names in the order of the function.
	 */
	public List<String> getParameterNames() {
		// A new list on each call; an empty parameter list gives an empty result, never null.
		List<String> result = new ArrayList<String>(1);
		for (ParameterInfo param : this.mParams) {
			result.add(param.getParameterName());
		}
		return result;
	}

	/**
	 * How many parameters.
	 * 
	 * @return How many parameters.
	 */
	public int getParameterCount() {
		return this.mParams.size();
	}

	/**
	 * Delegates to the wrapped function; any parse error from it propagates unchanged.
	 */
	public String getImplementationString(ITechnology techno,
			List<ITechnology> allTechnos) throws ExpressionParseException {
		return mFunc.getImplementationString(techno, allTechnos);
	}

	@Override
	public String toString() {
		return mFunc.toString();
	}

	public String getGlobalId() {
		return getFunction().getGlobalId();
	}
}
