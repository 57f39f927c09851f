package oracle.odi.domain.runtime.ess.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import oracle.as.scheduler.Filter;
import oracle.as.scheduler.JobDefinition;
import oracle.as.scheduler.MetadataService;
import oracle.as.scheduler.ParameterInfo;
import oracle.as.scheduler.RequestParameters;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
 * ESS utility class
 */
public abstract class EssUtils
{
    /*
     * Private static attributes
     */

    private static final Filter ODI_JOB_PACKAGE_FILTER = new Filter(
            MetadataService.QueryField.PACKAGE.fieldName(),
            Filter.Comparator.EQUALS, "oracle/odi/ext");

    /**
     * Each job-type filter matches the definition name exactly; getOdiJobTypeFilter picks one of
     * the four from the async and load plan flags.
     */
    private static final Filter ODI_JOB_TYPE_FILTER = new Filter(
            MetadataService.QueryField.NAME.fieldName(),
            Filter.Comparator.EQUALS, "ODI_JOB_TYPE");

    private static final Filter ODI_JOB_ASYNC_TYPE_FILTER = new Filter(
            MetadataService.QueryField.NAME.fieldName(),
            Filter.Comparator.EQUALS, "ODI_JOB_ASYNC_TYPE");

    private static final Filter ODI_JOB_LOADPLAN_TYPE_FILTER = new Filter(
            MetadataService.QueryField.NAME.fieldName(),
            Filter.Comparator.EQUALS, "ODI_JOB_LOADPLAN_TYPE");

    private static final Filter ODI_JOB_LOADPLAN_ASYNC_TYPE_FILTER = new Filter(
            MetadataService.QueryField.NAME.fieldName(),
            Filter.Comparator.EQUALS, "ODI_JOB_LOADPLAN_ASYNC_TYPE");

    /*
     * Getters
     */

    /**
     * Get the ODI Job package filter
     * 
     * @return package filter
     */
    public static Filter getOdiJobPackageFilter()
    {
        return ODI_JOB_PACKAGE_FILTER;
    }

    /**
     * Get the filter corresponding to the job type.
     * 
     * @param pIsAsync
     *            is the job Asynchronous?
     * @param pIsLoadPlan
     *            is the job a load plan job?
     * 
     * @return filter on the job type
     */
    public static Filter getOdiJobTypeFilter(boolean pIsAsync,
            boolean pIsLoadPlan)
    {
        // The load plan check comes first, so a job that is both async and a load plan gets the
        // load plan async filter rather than the plain async one.
        if (pIsLoadPlan)
        {
            if (pIsAsync)
            {
                return ODI_JOB_LOADPLAN_ASYNC_TYPE_FILTER;
            }
            else
            {
                return ODI_JOB_LOADPLAN_TYPE_FILTER;
            }
        }

        if (pIsAsync)
        {
            return ODI_JOB_ASYNC_TYPE_FILTER;
        }
        else
        {
            return ODI_JOB_TYPE_FILTER;
        }
    }

    /**
     * Get the ODI Job definition filter
     * 
     * @return definition filter
     */
    public static Filter getOdiJobDefinitionFilter()
    {
        // The definition filter is the package filter itself, so every definition under the ODI
        // package matches regardless of job type.
        return getOdiJobPackageFilter();
    }

    /**
     * Get parameter value as string
     * 
     * @param pParameter
     *            parameter
     * @param pRequestParameters
     *            request parameters
     * @return value
     */
    public static String getParameterValueAsString(String pParameter,
            RequestParameters pRequestParameters)
    {
        // A missing parameter and a parameter whose value is null both end up returning null here.
        Object value = pRequestParameters.getValue(pParameter);
        if (value != null)
        {
            return value.toString();
        }

        return null;
    }

    /**
     * Get parameter value as string
     * 
     * @param pParameter
     *            parameter
     * @param pJobDefinition
     *            job definition
     * @return value
     */
    public static String getParameterValueAsString(String pParameter,
            JobDefinition pJobDefinition)
    {
        // A name absent from the definition gives a null ParameterInfo, which is handled the same
        // as a present parameter holding a null value.
        ParameterInfo p = pJobDefinition.getParameters().get(pParameter);
        if (p != null)
        {
            Object value = p.getValue();
            if (value != null)
            {
                return value.toString();
            }
        }

        return null;
    }

    /**
     * Get parameter value as int
     * 
     * @param pParameter
     *            parameter
     * @param pRequestParameters
     *            request parameters
     * @param pDefaultValue
     *            default value
     * @return value
     */
    public static int getParameterValueAsInt(String pParameter,
            RequestParameters pRequestParameters, int pDefaultValue)
    {
        // Only a missing or null value falls back to the default; an empty or non-numeric string
        // reaches parseInt and throws NumberFormatException.
        String value = getParameterValueAsString(pParameter, pRequestParameters);
        if (value == null)
        {
            return pDefaultValue;
        }

        // INTENTIONAL if the value cannot be parsed as an integer we will
        // throw an exception
        return Integer.parseInt(value);
    }

    /**
     * Get parameter value as boolean
     * 
     * @param pParameter
     *            parameter
     * @param pRequestParameters
     *            request parameters
     * @param pDefaultValue
     *            default value
     * @return value
     */
    public static boolean getParameterValueAsBoolean(String pParameter,
            RequestParameters pRequestParameters, boolean pDefaultValue)
    {
        // The default is used only when the value is absent; a present but unrecognised value such
        // as "yes" yields false, not the default.
        String value = getParameterValueAsString(pParameter, pRequestParameters);
        if (value == null)
        {
            return pDefaultValue;
        }

        // INTENTIONAL value of "True" of "true" or any mix of case will return
        // true, all other values will return false
        return Boolean.parseBoolean(value);
    }

    /**
     * Get parameter value as int
     * 
     * @param pParameter
     *            parameter
     * @param pJobDefinition
     *            job definition
     * @param pDefaultValue
     *            default value
     * @return value
     */
    public static int getParameterValueAsInt(String pParameter,
            JobDefinition pJobDefinition, int pDefaultValue)
    {
        // Same rule as the request variant: the default covers only a missing value, and a
        // malformed number throws.
        String value = getParameterValueAsString(pParameter, pJobDefinition);
        if (value == null)
        {
            return pDefaultValue;
        }

        // INTENTIONAL if the value cannot be parsed as an integer we will
        // throw an exception
        return Integer.parseInt(value);
    }

    /**
     * Get parameter value as boolean
     * 
     * @param pParameter
     *            parameter
     * @param pJobDefinition
     *            job definition
     * @param pDefaultValue
     *            default value
     * @return value
     */
    public static boolean getParameterValueAsBoolean(String pParameter,
            JobDefinition pJobDefinition, boolean pDefaultValue)
    {
        // A present value other than "true" in any case returns false instead of the default.
        String value = getParameterValueAsString(pParameter, pJobDefinition);
        if (value == null)
        {
            return pDefaultValue;
        }

        // INTENTIONAL value of "True" of "true" or any mix of case will return
        // true, all other values will return false
        return Boolean.parseBoolean(value);
    }

    /**
     * Set parameter
     * 
     * @param pParameter
     *            parameter
     * @param pValue
     *            value
     * @param pReadOnly
     *            read only
     * @param pJobDefinition
     *            job definition
     */
    public static void setParameterValue(String pParameter, String pValue,
            boolean pReadOnly, JobDefinition pJobDefinition)
    {
        // Every value is stored with the STRING data type, so the numeric and boolean getters
        // parse it back from text.
        pJobDefinition.getParameters().add(pParameter,
                ParameterInfo.DataType.STRING, pValue, pReadOnly);
    }

    /**
     * Get parameter names for the job definition
     * 
     * @param pPrefix
     *            parameter prefix
     * @param pJobDefinition
     *            job definition
     * 
     * @return parameter names
     */
    public static String[] getParameterNames(String pPrefix,
            JobDefinition pJobDefinition)
    {
        // A prefix match is case sensitive, and an empty prefix matches every parameter name.
        Enumeration<String> names = pJobDefinition.getParameters().getNames();

        Collection<String> params = new ArrayList<String>();
        while (names.hasMoreElements())
        {
            String name = names.nextElement();
            if (name.startsWith(pPrefix))
            {
                params.add(name);
            }
        }

        // The result follows enumeration order and is an empty array, never null, when nothing
        // matches.
        return params.toArray(new String[params.size()]);
    }

    /**
     * Remove parameters for the job definition
     * 
     * @param pPrefix
     *            parameter prefix
     * @param pJobDefinition
     *            job definition
     */
    public static void removeParameters(String pPrefix,
            JobDefinition pJobDefinition)
    {
        // Parameters are removed while their names are still being enumerated, so whether every
        // match is removed depends on how the names enumeration behaves when the collection
        // changes.
        Enumeration<String> names = pJobDefinition.getParameters().getNames();

        while (names.hasMoreElements())
        {
            String name = names.nextElement();
            if (name.startsWith(pPrefix))
            {
                pJobDefinition.getParameters().remove(name);
            }
        }
    }

    /**
     * Remove a single parameter for the job definition
     * 
     * @param pParameter
     *            parameter name
     * @param pJobDefinition
     *            job definition
     */
    public static void removeParameter(String pParameter,
            JobDefinition pJobDefinition)
    {
        pJobDefinition.getParameters().remove(pParameter);
    }

    /**
     * Get parameter names for the request parameters
     * 
     * @param pPrefix
     *            parameter prefix
     * @param pRequestParameters
     *            request parameters
     * 
     * @return parameter names
     */
    public static String[] getParameterNames(String pPrefix,
            RequestParameters pRequestParameters)
    {
        Collection<String> names = pRequestParameters.getNames();

        Collection<String> params = new ArrayList<String>();
        // The names collection is only read; matching names are copied into a new array, so the
        // request parameters stay unchanged.
        for (String name : names)
        {
            if (name.startsWith(pPrefix))
            {
                params.add(name);
            }
        }

        return params.toArray(new String[params.size()]);
    }

    /**
     * Get the execution variable name
     * 
     * @param pVariableParameter
     *            the variable parameter name
     * 
     * @return the variable name
     */
    public static String getExecutionVariableName(String pVariableParameter)
    {
        // A name that lacks the prefix fails this assertion before the substring call is reached.
        Assert.isTrue(
                pVariableParameter.startsWith("execution.variable"),
                Messages.ERR_GENERAL_PARAMETER_MUST_START_WITH_PREFIX,
                new Object[] { "variableParameter", "execution.variable" });

        // The extra 1 skips the dot after the prefix, so "execution.variable.MY_VAR" gives
        // "MY_VAR". A name that is exactly the prefix passes the check, but this substring then
        // throws because the index is past the end.
        return pVariableParameter.substring("execution.variable"
                .length() + 1);
    }

    /**
     * Get the variable parameter name
     * 
     * @param pVariableName
     *            the variable name
     * 
     * @return the variable parameter name
     */
    public static String getVariableParameterName(String pVariableName)
    {
        // This is the inverse of getExecutionVariableName; both methods must use the same prefix
        // and dot separator for names to round-trip.
        return "execution.variable." + pVariableName;
    }
}
