/*
 * Keeps per-procedure option overrides for a property owner by storing each overridden value as a
 * hidden child property, named after the option, under one hidden container property on the owner.
 * setProcedure picks the container: "CKM_PROCEDURE_OPTIONS" for check knowledge modules and
 * "KM_PROCEDURE_OPTIONS" otherwise. It creates the container on first use and clears the overrides
 * of the outgoing procedure, so it must run before any override is read or written. DynOptionValue
 * wraps one option and routes its value calls back to the manager, falling back to the option's
 * default when no override exists. Wrappers are cached by option name so repeated lookups return
 * the same object.
 */
package oracle.odi.domain.mapping.physical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedure;
import oracle.odi.domain.adapter.project.IProcedureOption;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.PropertyOwner;

class ProcedureUsagePropertyManager
{
    protected static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

    /**
     * Owner on which the hidden container property is created and looked up.
     */
    private PropertyOwner owner;

    /**
     * Procedure whose options are currently managed; stays null until setProcedure assigns one.
     */
    private IProcedure procedure;

    /**
     * Live view of one option that holds no value of its own: every read and write goes to the
     * child property of the manager's current container that is named after the option.
     */
    public class DynOptionValue implements IOptionValue
    {
        private IProcedureOption procOption;

        public DynOptionValue(IProcedureOption pOption)
        {
            procOption = pOption;
        }

        public Object getDefaultValue()
        {
            return procOption.getDefaultValue();
        }

        @Override
        public Object getDefaultOptionValue()
        {
            return procOption.getDefaultOptionValue();
        }

        public String getHelp()
        {
            return procOption.getHelp();
        }

        public String getName()
        {
            return procOption.getName();
        }

        /**
         * An option counts as default only when no child property with its name exists, whatever
         * value such a property might hold.
         */
        public boolean isDefaultValue()
        {
            return !hasOverridenValue(procOption);
        }

        /**
         * Removing the child property is what resets the option; failures are printed and
         * otherwise ignored.
         */
        public void resetToDefaultValue()
        {
            try
            {
                removeOverridenValue(procOption);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        public void setValue(Object pValue)
        {
            try
            {
                setOverridenValue(procOption, pValue);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * A defined override wins even if its stored value is null; only an absent property falls
         * back to the option's default.
         */
        public Object getValue()
        {
            if (hasOverridenValue(procOption))
            {
                try
                {
                    return getOverridenValue(procOption);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    return null;
                }
            }
            else
            {
                return getDefaultOptionValue();
            }
        }

        public String getOptionType()
        {
            return procOption.getProcedureOptionType();
        }

        public Object getOptionValue()
        {
            if (hasOverridenValue(procOption))
            {
                try
                {
                    return getOverridenOptionValue(procOption);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    return null;
                }
            }
            else
            {
                return getDefaultOptionValue();
            }
        }

        /**
         * Text form for display: null gives the empty string, an expression gives its text, and
         * anything else its toString.
         */
        public String getOptionValueString()
        {
            Object value = getOptionValue();
            if (null == value)
                return "";
            if (value instanceof MapExpression) 
            {
                return ((MapExpression) value).getText();
            }

            return value.toString();
        }

        public String getProcedureOptionType()
        {
            return getOptionType().toString();
        }

        public Number getProcedureOptionId()
        {
            return procOption.getProcedureOptionId();
        }

    }

    /**
     * Container property chosen by setProcedure; null before the first setProcedure call, so
     * override lookups need that call first.
     */
    private PropertyOwner optionPropOwner = null;
    /**
     * Insertion-ordered cache from option name to wrapper, shared by getOptions and
     * getOptionValue.
     */
    private Map<String, DynOptionValue> mDynOptionValueCache = new LinkedHashMap<String, DynOptionValue>();

    public ProcedureUsagePropertyManager(PropertyOwner pOwner)
    {
        owner = pOwner;
    }

    protected void initProperties()
    {
    }

    protected DynOptionValue getDynOptionValue(IProcedureOption opt)
    {
        String key = opt.getName();
        DynOptionValue dynOptValue = mDynOptionValueCache.get(key);
        // A cached wrapper is replaced when the id check against the passed option fails, so a
        // different option reusing the same name gets a fresh wrapper.
        if ((null == dynOptValue) || dynOptValue.getProcedureOptionId() != opt.getProcedureOptionId())
        {
           dynOptValue = new DynOptionValue(opt);
            mDynOptionValueCache.put(key,dynOptValue);
        }

        return dynOptValue;
    }


    public IProcedure getProcedure()
    {
        return procedure;
    }

    /**
     * Example: previous options A and B, new options B and C, isMatchingOption true: the override
     * of A is removed and the one of B is kept for the new procedure. With isMatchingOption false
     * or a null new procedure, both are removed.
     */
    public IProcedure setProcedure (IProcedure pPreviousProcedure, IProcedure pProcedure, boolean isMatchingOption) 
        throws MappingException
    {        
        IProcedure previousProcedure = pPreviousProcedure;
        
        String optionPropOwnerName = "KM_PROCEDURE_OPTIONS";
        // Only a knowledge module of type CKM switches to the CKM container name; procedures and
        // other KM types share the default one.
        if (pProcedure instanceof IKnowledgeModule)
        {
            if (((IKnowledgeModule) pProcedure).getKMType() == IKnowledgeModule.KMType.CKM)
            {
                optionPropOwnerName = "CKM_PROCEDURE_OPTIONS";
            }
        }

        if (!owner.isPropertyDefined(optionPropOwnerName))
        {
            // init. if has not been done yet
            Property optOwnerProp = new Property(PropertyDefinition.PropertyType.STRING, owner, optionPropOwnerName, null); 
        
            
            optOwnerProp.setIsHidden(true);
            owner.addProperty(optOwnerProp);
        }
            
        // The container is refreshed before the equality check, so even a call that changes
        // nothing leaves optionPropOwner pointing at the container for pProcedure's type.
        optionPropOwner = owner.getProperty (optionPropOwnerName);        
        optionPropOwner.getAllProperties();
        
        if (previousProcedure != null && previousProcedure.equals(pProcedure)){
            //pProcedure is already the current procedure.
            return previousProcedure;

        }
        
        // Get rid of old overriden values from component
        if (previousProcedure != null)
        {
            // Removal works on the container just chosen for the new procedure.
            Collection previousOptions = previousProcedure.getProcedureOptions();
            Iterator iter = previousOptions.iterator();
            while (iter.hasNext())
            {
                IProcedureOption option = (IProcedureOption) iter.next();

                //If isMatchingOption is true then only reset the value if the "matching" option does not exist. 
                if (isMatchingOption && pProcedure != null && pProcedure.getProcedureOption(option.getName()) != null){
                    continue;
                }
                removeOverridenValue(option);
            }
        }

        // set the new procedure
        procedure = pProcedure;

        return procedure;
    }
    
    /**
     * Uses the current procedure as the previous one and keeps the overrides of options whose
     * names also exist in the new procedure.
     */
    public IProcedure setProcedure (IProcedure pProcedure) throws MappingException
    {        
        return setProcedure (procedure, pProcedure, true);
    }

    /**
     * An existing override is updated in place. Otherwise a child property is created with a type
     * derived from the option type: CHECKBOX gives BOOLEAN, LONG_TEXT gives EXPRESSION and any
     * other type STRING. Exceptions are printed, not thrown.
     */
    protected void setOverridenValue(IProcedureOption pOption, Object pValue)
    {
        Property optionProp = null;
        try
        {
            // A PropertyException from the lookup is swallowed, so the code falls through to
            // creating a new property.
            if (optionPropOwner.isPropertyDefined(pOption.getName())){
                optionProp = optionPropOwner.getProperty(pOption.getName());
            }
        }
        catch (PropertyException e)
        {
        }

        try
        {
            if (optionProp != null)
            {
                // The overridden value type can be changed after the option was inited.
                // For example a option inited as String, can be set as Expression later.
                // So we call the "internalSetValue" to ignore the value type check.

                optionProp.internalSetValue(pValue);
            }
            else
            {
                Property overridenOption = null;
                if (pOption.getProcedureOptionType().equals("CHECKBOX"))
                {
                     overridenOption = optionPropOwner.createProperty(PropertyDefinition.PropertyType.BOOLEAN, pOption.getName());

                }
                else if (pOption.getProcedureOptionType().equals("LONG_TEXT"))
                {
                     overridenOption = optionPropOwner.createProperty(PropertyDefinition.PropertyType.EXPRESSION, pOption.getName());
                }
                else
                {
                    overridenOption = optionPropOwner.createProperty(PropertyDefinition.PropertyType.STRING, pOption.getName());
                }
                    // The new property is hidden and added to the container before its value is
                    // set.
                    overridenOption.setIsHidden(true);
                    optionPropOwner.addProperty(overridenOption);
                    overridenOption.setValue(pValue,true);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private List<Property> getOverridenOptionList()
    {
        return optionPropOwner.getAllProperties();
    }


    /**
     * Checks that the property is defined before removing it, so an option without an override is
     * a no-op.
     */
    private void removeOverridenValue(IProcedureOption pOption)
    {
        try
        {
            if (optionPropOwner.isPropertyDefined(pOption.getName())){
                Property optionProp = optionPropOwner.getProperty(pOption.getName());
                if (optionProp != null){
                    optionPropOwner.removeProperty(pOption.getName());
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private boolean hasOverridenValue(IProcedureOption pOption)
    {
        return optionPropOwner.isPropertyDefined(pOption.getName());
    }


    private Object getOverridenValue(IProcedureOption pOption)
    {
        return getOverridenOptionValue(pOption);
    }


    /**
     * Returns null both when the property holds null and when the lookup throws, after printing
     * the exception.
     */
    private Object getOverridenOptionValue(IProcedureOption pOption)
    {
        try
        {
            Property optionProp = optionPropOwner.getProperty (pOption.getName());
            if (optionProp == null)
                return null;

            return optionProp.getValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one cached wrapper per option of pProcedure, in the procedure's order, and returns
     * them read-only; a null procedure gives null rather than an empty list.
     */
    @SuppressWarnings("unchecked")
    public List<IOptionValue> getOptions (IProcedure pProcedure)
    {
        if (pProcedure == null)
            return null;

        List<IOptionValue> optionValueList = new ArrayList<IOptionValue>();

        List<IProcedureOption> procOptions = pProcedure.getProcedureOptions();

        Iterator iter = procOptions.iterator();
        while (iter.hasNext())
        {

            IProcedureOption option = (IProcedureOption) iter.next();
            DynOptionValue dynOptValue = getDynOptionValue(option);

            optionValueList.add(dynOptValue);
        }

        return Collections.unmodifiableList(optionValueList);
    }


    /**
     * Unlike DynOptionValue.getValue, here a defined override holding null falls back to the
     * option's default value.
     */
    public Object getValue(IProcedureOption pOption)
    {

        try
        {
            Object overriddenValue = getOverridenOptionValue(pOption);
            if (overriddenValue != null)
            {
               return overriddenValue;
            }
            return pOption.getDefaultOptionValue();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Linear search by exact name over the current procedure's options. It dereferences procedure,
     * so setProcedure must have set one, and an unknown name gives null.
     */
    public IOptionValue getOptionValue(String optionName)
    {
		List<IProcedureOption> optionList = procedure.getProcedureOptions();
		for (IProcedureOption opt : optionList)
		{
			if (opt.getName().equals(optionName))
				return getDynOptionValue(opt);
		}

		return null;
	}
}
