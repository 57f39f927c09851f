/*
 * Collects typed variable values as strings and turns them into StartupParameters. When a scenario
 * is given, each set call first checks that the variable exists in that scenario, is not read-only
 * and has a type matching the Java value. With no scenario, any name and value are accepted. Null
 * values are stored as empty strings.
 */
package oracle.odi.domain.runtime.startup;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioVariable;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.util.Assert;

public class StartupParametersBuilder {
	private OdiScenario mScenario;
	/**
	 * Keyed by the raw variable name; setting the same name twice replaces the earlier value but
	 * keeps its first position.
	 */
	private Map<String, String> mVariables = new LinkedHashMap<String, String>();

	public StartupParametersBuilder() {
	}

	public StartupParametersBuilder(OdiScenario pScenario) {
		mScenario = pScenario;
	}

	/**
	 * Failures surface as exceptions from Assert or as DomainRuntimeException. A null value skips
	 * only the type check, so the existence and read-only rules still apply.
	 */
	private void assertConsistency(String pName, Object pValue, OdiScenario pScenario) {
		if (pScenario == null) {
			return;
		}
		OdiScenarioVariable var = findOdiScenarioVariable(pName, pScenario);
		Assert.notNull(var, Messages.ERR_RUNTIME_UNABLE_TO_FIND_VARIABLE, pName, pScenario.getName(), pScenario.getVersion());
		Assert.isFalse(var.isReadOnly(), Messages.ERR_RUNTIME_UNABLE_TO_OVERRIDE_VARIABLE, pName, pScenario.getName(), pScenario.getVersion());

		if (pValue == null) {
			return;
		} else if (pValue instanceof String && !var.getType().equals(VariableType.SHORT_TEXT) && !var.getType().equals(VariableType.LONG_TEXT)) {
			throw new DomainRuntimeException(Messages.ERR_RUNTIME_WRONG_VALUE_DATATYPE, String.class.getSimpleName());
		} else if (pValue instanceof Long && !var.getType().equals(VariableType.NUMERIC)) {
			throw new DomainRuntimeException(Messages.ERR_RUNTIME_WRONG_VALUE_DATATYPE, Long.class.getSimpleName());
		} else if (pValue instanceof Date && !var.getType().equals(VariableType.DATE)) {
			throw new DomainRuntimeException(Messages.ERR_RUNTIME_WRONG_VALUE_DATATYPE, Date.class.getSimpleName());
		}
	}

	private OdiScenarioVariable findOdiScenarioVariable(String pName, OdiScenario pScenario) {
		Assert.notNull(pScenario, Messages.ERR_RUNTIME_ODI_SCENARIO_IS_UNDEFINED, new Object[0]);
		// Linear scan by exact, case-sensitive name; returns null when absent so that the caller's
		// assertion reports the missing variable.
		for (OdiScenarioVariable var : pScenario.getScenarioVariables()) {
			if (var.getName().equals(pName)) {
				return var;
			}
		}
		return null;
	}

	public StartupParametersBuilder setString(String pName, String pValue) {
		assertConsistency(pName, pValue, mScenario);
		mVariables.put(pName, (pValue != null) ? pValue : "");
		return this;
	}

	public StartupParametersBuilder setLong(String pName, Long pValue) {
		assertConsistency(pName, pValue, mScenario);
		mVariables.put(pName, (pValue != null) ? pValue.toString() : "");
		return this;
	}

	public StartupParametersBuilder setDate(String pName, Date pValue) {
		assertConsistency(pName, pValue, mScenario);
		// Uses Date.toString, so the stored text follows that method's fixed format in the JVM's
		// default time zone.
		mVariables.put(pName, (pValue != null) ? pValue.toString() : "");
		return this;
	}

	public StartupParameters toStartupParameters() {
		if (mVariables.isEmpty()) {
			return new StartupParameters();
		} else {
			// The map constructor reformats every name with ArgumentFormatter.format.
			return new StartupParameters(mVariables);
		}
	}
}
