/*
 * Gives mappings a technology object to use when no concrete technology applies. Nearly every
 * ITechnology query is forwarded to a default technology obtained from the adapter; when that
 * technology is absent, the code returns a fixed fallback or falls back to locally held data types
 * and languages. getInstance builds an instance, attaches the adapter and calls init, which
 * fetches the adapter's generic technology and records success in a static flag. Data types come
 * from the default technology or else from a static list loaded once from the adapter, and a
 * name-keyed map of them is built lazily on first lookup. Without a default technology, languages
 * come from the MappingLanguage singleton, its MappingSubLanguage groups and their
 * MappingLanguageElement entries, all nested here.
 */
package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.IIndexType;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.adapter.topology.ILanguageElementImpl;
import oracle.odi.domain.adapter.topology.ILanguageImpl;
import oracle.odi.domain.adapter.topology.ISubLanguage;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.Root;

/**
 * MappingGenericTechnology. This working environment is technology agnostic.
 */
public class MappingGenericTechnology
    extends Root
    implements ITechnology
{
    /**
     * Singleton language with case-insensitive keywords and object names, space, newline and tab
     * as word separators, double quote for objects and single quote for literals.
     * getDefaultLanguageImpl returns it when no default technology is set.
     */
    public static class MappingLanguage
        implements ILanguageImpl
    {

        /**
         * Created eagerly when the class loads, and getInstance always hands back this one object.
         * Sub-languages added through addSubLanguage are therefore visible to every caller.
         */
        private static MappingLanguage mInstance = new MappingLanguage("MAPPING_LANGUAGE");
        String mName;
        /**
         * Grows only through addSubLanguage and keeps insertion order. Readers get a fresh list
         * from getSubLanguages, so changes to that list do not reach this field.
         */
        List<ISubLanguage> mSubLanguages = new ArrayList<ISubLanguage>();

        /**
         * Constructor for MappingLanguage
         *
         * @param name name
         */
        private MappingLanguage(String name)
        {
            mName = name;
        }

        /**
         * @return Returns the unique instance of MappingLanguage
         */
        public static MappingLanguage getInstance()
        {
            return mInstance;
        }

        /**
         * add new sub langage
         * @param subLang
         */
        public void addSubLanguage(ISubLanguage subLang)
        {
            mSubLanguages.add(subLang);
        }

        /**
         * Reports the interface this object stands in for, rather than its own class name.
         */
        @Override
        public String getDomainInterfaceType()
        {
            return ILanguage.class.getName();
        }

        @Override
        public String getQualifiedName()
        {
            return getName();
        }

        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public boolean isKeywordsCaseSensitive()
        {
            return false;
        }

        @Override
        public boolean isObjectNamesCaseSensitive()
        {
            return false;
        }

        @Override
        public char[] getWordSeparators()
        {
            // A new array is built on each call, so a caller that edits the result cannot change
            // what later calls return.
            return new char[]{' ', '\n', '\t'};
        }

        @Override
        public char[] getObjectDelimeters()
        {
            return new char[]{'"'};
        }

        @Override
        public char[] getLiteralDelimeters()
        {
            return new char[]{'\''};
        }

        @Override
        public Collection<ISubLanguage> getSubLanguages()
        {
            // Copies into a new list so callers cannot add or remove sub-languages through the
            // result. The sub-language objects themselves are still the shared ones.
            Collection<ISubLanguage> subLangs = new ArrayList<ISubLanguage>();
            subLangs.addAll(mSubLanguages);
            return subLangs;
        }

        @Override
        public String getGlobalId()
        {
            return "9812ed42-7fb8-42d0-8c18-ea959f8906d5";
        }

        @Override
        @Deprecated
        public Integer getNumericId()
        {
            return 9999999;
        }

        @Override
        public boolean isDefault()
        {
            return true;
        }

        @Override
        public List<ILanguageElement> getAllElements()
        {
            // Flattens the elements of every sub-language in the order the sub-languages were
            // added, without removing duplicates. For example, sub-languages holding 2 and 3
            // elements give a list of 5, and a name present in both appears twice.
            List<ILanguageElement> result = new ArrayList<ILanguageElement>();
            Collection<ISubLanguage> subLangs = getSubLanguages();
            for (ISubLanguage subLang: subLangs)
            {
                result.addAll(subLang.getLanguageElements());
            }
            return result;
        }

        @Override
        public Collection<? extends ILanguageElementImpl> getImplementedElements()
        {
            // Always a new empty list, because this language declares no element implementations
            // of its own.
            return new ArrayList<ILanguageElementImpl>();
        }

        @Override
        public ILanguage getOverriddenLanguage()
        {
            return null;
        }

        @Override
        public boolean isCompatible()
        {
            return false;
        }

        @Override
        public Number getBigNumericId()
        {
            // The deprecated Integer id is returned as a Number by autoboxing, so both id getters
            // agree.
            return getNumericId();
        }
    }

    /**
     * Holds a name and an expression created through MappingSubLanguage.addElement. Only getName
     * and getExpression return stored values; the other getters return null. As a result,
     * findLanguageElementImpl yields null for these elements.
     */
    public static class MappingLanguageElement
        implements ILanguageElement
    {
        String mName = null;
        String mExpression = null;
        ISubLanguage mSubLanguage;

        /**
         * Constructor for MappingLanguageElement
         *
         * @param subLanguage
         * @param name
         * @param expression
         */
        public MappingLanguageElement(ISubLanguage subLanguage, String name, String expression)
        {
            mSubLanguage = subLanguage;
            mName = name;
            mExpression = expression;
        }


        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public String getExpression()
        {
            return mExpression;
        }

        @Override
        public String getDomainInterfaceType()
        {
            return ILanguageElement.class.getName();
        }

        @Override
        public String getGlobalId()
        {
            return null;
        }

        @Override
        @Deprecated
        public Integer getNumericId()
        {
            return null;
        }

        @Override
        public String getQualifiedName()
        {
            return null;
        }

        @Override
        public ILanguageElementImpl getImplementation(ITechnology techno)
        {
            return null;
        }

        @Override
        public ISubLanguage getSubLanguage()
        {
            return null;
        }

        @Override
        public Number getBigNumericId()
        {
            return null;
        }
    }

    /**
     * Named group of elements inside a language. The canBeUsed flags allow it only in mappings,
     * not in filters, from clauses or tasks.
     */
    public static class MappingSubLanguage
        implements ISubLanguage
    {
        String mName;
        /**
         * Elements kept in insertion order; addElement does no duplicate-name check.
         */
        List<MappingLanguageElement> mElements = new ArrayList<MappingLanguageElement>();
        ILanguage mLanguage = null;
        String mType = null;

        /**
         * Constructor for MappingSubLanguage
         *
         * @param language
         * @param type
         * @param name
         */
        public MappingSubLanguage(ILanguage language, String type, String name)
        {
            mLanguage = language;
            mType = type;
            mName = name;
        }


        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public String getDisplayName()
        {
            return mName;
        }

        /**
         * Add one element in this sub language
         * @param name
         * @param expression
         */
        public void addElement(String name, String expression)
        {
            // Passes this as the owning sub-language of the new element.
            mElements.add(new MappingLanguageElement(this, name, expression));
        }
        
        @Override
        public List<ILanguageElement> getLanguageElements()
        {
            // Returns a copy so callers cannot change mElements through the result.
            List<ILanguageElement> result = new ArrayList<ILanguageElement>();
            result.addAll(mElements);
            return result;
        }

        @Override
        public String getDomainInterfaceType()
        {
            return ISubLanguage.class.getName();
        }

        @Override
        public String getQualifiedName()
        {
            // Needs a non-null language, otherwise this throws NullPointerException. Example:
            // language MAPPING_LANGUAGE and sub-language Aggregation give
            // "MAPPING_LANGUAGE.Aggregation".
            return getLanguage().getName() + "." + getName();
        }

        @Override
        public String getType()
        {
            return mType;
        }

        @Override
        public boolean canBeUsedInFilter()
        {
            return false;
        }

        @Override
        public boolean canBeUsedInFrom()
        {
            return false;
        }

        @Override
        public boolean canBeUsedInTask()
        {
            return false;
        }

        @Override
        public boolean canBeUsedInMapping()
        {
            return true;
        }

        @Override
        public ILanguage getLanguage()
        {
            return mLanguage;
        }

        @Override
        public String getGlobalId()
        {
            return "d582251d-70cb-4e9f-8468-84f11657538f";
        }

        @Override
        @Deprecated
        public Integer getNumericId()
        {
            return 9999998;
        }

        @Override
        public List<ILanguageElement> getLanguageElementsForTechnology(ITechnology techno)
        {
            // Ignores techno and returns every element of the owning language, not only this
            // group's. Example: if groups A and B hold 2 and 1 elements, calling this on A returns
            // 3.
            return getLanguage().getAllElements();
        }

        @Override
        public Number getBigNumericId()
        {
            return getNumericId();
        }
    }

    /**
     * Source of the generic technology and of the global mapping data types. getInstance sets it
     * before calling init; while it is null, init and initMappingDataTypes do nothing.
     */
    AdapterBase mAdapter = null;
    /**
     * Static, so it is shared by every instance. It is filled by addDataType or by
     * initMappingDataTypes, and getDataTypes loads from the adapter only while it is empty.
     */
    static List<IDataType> mTypes = new ArrayList<IDataType>();
    /**
     * Static list of languages added by addLanguage. getImplementedLanguages uses it only when the
     * default technology supplies none.
     */
    static List<ILanguageImpl> mLanguages = new ArrayList<ILanguageImpl>();
    /**
     * When set, most ITechnology methods below forward to it. When null, they return null, false,
     * empty collections or the local data.
     */
    ITechnology mDefaultTechnology = null;
    /**
     * Keyed by type name in insertion order, so a later type with the same name replaces the
     * earlier one. Filled lazily when empty, and cleared by initTypesFromDefaultTechno.
     */
    @Transient
    Map<String, IDataType> mDataTypeMap = new LinkedHashMap<String, IDataType>();
    /**
     * Static flag shared by all instances. Once true, init on any instance does nothing; it
     * becomes true only after a non-null default technology was obtained.
     */
    public static boolean mInitTechnologyDone = false;
    
    /**
     * Cached result of getDefaultDatatype. It stays null when nothing matches, so the search is
     * repeated on the next call.
     */
    private IDataType DEFAULT_DATATYPE;
    
    /**
     * @return an instance of MappingGenericTechnology
     */
    public static MappingGenericTechnology getInstance(AdapterBase adapter)
    {
        MappingGenericTechnology instance = null;

        // Each call builds a new object. The adapter must be assigned before init, since init
        // reads mAdapter.
        instance = new MappingGenericTechnology(true);
        instance.mAdapter = adapter;
        // Resets the shared flag so an earlier instance's success does not make init skip this
        // one.
        mInitTechnologyDone = false;
        // initalize technology
        instance.init();

        return instance;
    }

    /**
     * Does not set the adapter or run init, so an object built here answers with fallbacks until
     * setDefaultTechnology is called.
     */
    public MappingGenericTechnology(boolean sdkCreation)
    {
        super(sdkCreation);
    }

    /*
     * PUBLIC
     */
    public void init()
    {
        // Any exception from the adapter is logged as a warning and the flag stays false, so a
        // later init tries again. A null generic technology also leaves the flag false.
        if (!mInitTechnologyDone)
        {
            try
            {
                if (mAdapter != null)
                {
                    setDefaultTechnology(mAdapter.getGenericTechnology());
                    if (mDefaultTechnology != null)
                    {
                        mInitTechnologyDone = true;
                    }
                }
            }
            catch (Exception ex)
            {
                JAVA_LOGGER.warning("Cannot complete initialization of mapping generic technology... Will try again later");
            }
        }
    }

    /**
     * set default technology to use for this generic technology
     * @param techno
     */
    public void setDefaultTechnology(ITechnology techno)
    {
        // Replaces the target of every forwarding method. initTypesFromDefaultTechno then clears
        // the name map so the next lookup rebuilds it from the new technology; passing null skips
        // the clear.
        mDefaultTechnology = techno;
        initTypesFromDefaultTechno();
    }
    
    /**
     * Add a custom data type
     * @param type
     */
    public void addDataType(IDataType type)
    {
        // Removes an equal entry before appending, so a re-added type moves to the end of the
        // shared list. The list compares with equals but the map uses names, so two distinct
        // objects with one name both stay in the list while only the last is in the map.
        if (mTypes.contains(type))
        {
            mTypes.remove(type);
        }
        mTypes.add(type);
        mDataTypeMap.put(type.getName(), type);
    }

    protected void initTypesFromDefaultTechno()
    {
        // Without a default technology the map is kept, since it then reflects the local static
        // list.
        if (mDefaultTechnology == null)
        {
            return;
        }
        // the data type map is rebuilt lazily from the default technology
        mDataTypeMap.clear();

        
    }
    
    
    public IDataType getDefaultDatatype() {
        // Caches the chosen type. Names are sorted first so the pick does not depend on source
        // order: an exact case-insensitive VARCHAR wins, otherwise the first name containing
        // VARCHAR. Example: for NVARCHAR and VARCHAR2 there is no exact match, and NVARCHAR sorts
        // first, so it is chosen.
        if (DEFAULT_DATATYPE == null) {
            try {
                // getDataTypes returns a new list, so sorting here does not reorder mTypes or the
                // technology's collection.
                List<IDataType> types = getDataTypes();
                
                // Sort dt by getName() to have always the same result
                Collections.sort(types, new Comparator<IDataType>() {
                    @Override
                    public int compare(IDataType o1, IDataType o2) {
                        // String.compareTo is case-sensitive and orders uppercase before
                        // lowercase, so "VARCHAR2" sorts ahead of "varchar".
                        return o1.getName().compareTo(o2.getName());
                    }
                });
                
                // Search first an "exact match"
                for (IDataType type: types) {
                    // Uppercasing first lets "varchar" or "Varchar" count as the exact match.
                    if (type.getName().toUpperCase().equals("VARCHAR")) {
                        DEFAULT_DATATYPE = type;
                        break;
                    }
                }
                
                // If nothing, search dt name containing "VARCHAR"
                if (DEFAULT_DATATYPE == null) {
                    for (IDataType type: types) {
                        if (type.getName().toUpperCase().indexOf("VARCHAR") >= 0) {
                            DEFAULT_DATATYPE = type;
                            break;
                        }
                    }            
                }
            }
            catch (Exception ex) {
                // Any failure, including AdapterException from getDataTypes, leaves the cache null
                // and returns null; the next call retries.
                JAVA_LOGGER.warning("Cannot initialize default data type for MappingGenericTechnology...");
            }
        }

        return DEFAULT_DATATYPE;
    }

    public List<IDataType> getDataTypes()
        throws AdapterException
    {
        // A new list on each call. With a default technology it holds that technology's types.
        // Otherwise it holds the shared static list, loaded from the adapter once while empty, and
        // it is empty when there is no adapter.
        List<IDataType> result = new ArrayList<IDataType>();
        if (mDefaultTechnology != null)
        {
            result.addAll(mDefaultTechnology.getTechnologyDataTypes());
        }
        else
        {
            if (mTypes.size() == 0)
            {
                // If the adapter returns no types, the list stays empty and the load is attempted
                // again on the next call.
                initMappingDataTypes();
            }
            result.addAll(mTypes);
        }
        return result;
    }

    private void initMappingDataTypes()
        throws AdapterException
    {
        if (mAdapter == null)
        {
            return;
        }

        // Appends without clearing. It only runs when mTypes is empty, so it does not double the
        // list.
        List<IDataType> mappingDataTypes = mAdapter.getGlobalObjectHelper().getAllMappingDataTypes();
        mTypes.addAll(mappingDataTypes);
    }

    public IDataType getDataType(String name)
        throws AdapterException
    {
        if (name == null)
        {
            return null;
        }

        // An empty map triggers a rebuild from getDataTypes, and its AdapterException propagates.
        // Lookup is by exact, case-sensitive name and returns null for unknown names.
        if (mDataTypeMap.size() == 0)
        {
            initDataTypeMap();
        }
        return mDataTypeMap.get(name);
    }

    public MappingDataType getMappingDataType(String name)
    {
        // Scans only the shared static list, ignoring the default technology, and compares names
        // case-sensitively. The cast throws ClassCastException if the matching entry is another
        // IDataType implementation.
        if (mTypes == null)
            return null;

        for (IDataType type : mTypes)
        {
            if (type.getName().equals(name))
            {
                return (MappingDataType)type;
            }
        }

        return null;
    }

    protected void initDataTypeMap()
        throws AdapterException
    {
        // Entries follow getDataTypes order; put overwrites, so for a repeated name the last type
        // wins.
        List<IDataType> types = getDataTypes();
        for (IDataType type : types)
        {
            mDataTypeMap.put(type.getName(), type);
        }
    }

    /**
     * add a new language
     * 
     * @param language
     */
    public void addLanguage(ILanguageImpl language)
    {
        // Appends to the shared static list without a duplicate check.
        mLanguages.add(language);
    }

    @Override
    public IRoot getOwner()
    {
        return null;
    }

    /*
     * Most methods below delegate to the default technology when it is set
     */

    @Override
    public String getDomainInterfaceType()
    {
        return ITechnology.class.getName();
    }

    @Override
    public String getQualifiedName()
    {
        // Always TECHNO_CODE, even when a default technology is set, while getName reports the
        // default's name. isAllProceduresUsableFor depends on this.
        return TECHNO_CODE;
    }

    /**
     * Return the name of the default technology if set,
     * otherwise a generic name.
     */
    @Override
    public String getName()
    {
        // Example: with no default technology set, this returns "Mapping Generic".
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getName();
        return "Mapping Generic";
    }

    @Override
    public boolean isGeneric()
    {
        return true;
    }

    @Override
    public IDataType getTechnologyDataType(String dataTypeName)
    {
        // Same lazy map as getDataType. The interface method declares no checked exception, so
        // AdapterException is wrapped in a RuntimeException.
        if (dataTypeName == null)
            return null;

        if (mDataTypeMap.size() == 0)
        {
            try
            {
                initDataTypeMap();
            }
            catch (AdapterException e)
            {
                throw new RuntimeException(e);
            }
        }

        return mDataTypeMap.get(dataTypeName);
    }

    @Override
    public String getInternalName()
    {
        return TECHNO_CODE;
    }

    @Override
    public String getColumnAliasSeparator()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getColumnAliasSeparator();
        return null;
    }

    @Override
    public String getDateDataTypeMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getDateDataTypeMask();
        return null;
    }

    @Override
    public String getDdlNullKeyword()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getDdlNullKeyword();
        return null;
    }

    @Override
    public boolean isFileTechnology()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isFileTechnology();
        return false;
    }

    @Override
    public String getLocalObjectMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getLocalObjectMask();
        return null;
    }

    @Override
    public String getLongVarBinaryDataTypeMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getLongVarBinaryDataTypeMask();
        return null;
    }

    @Override
    public int getMaxColumnNameLength()
    {
        // Fixed limit regardless of the default technology; the table limit below is the same.
        return 30;
    }

    @Override
    public int getMaxTableNameLength()
    {
        return 30;
    }

    @Override
    public String getNumericDataTypeMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getNumericDataTypeMask();
        return null;
    }

    @Override
    public String getRemoteObjectMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getRemoteObjectMask();
        return null;
    }

    @Override
    public String getServerDateFunction()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getServerDateFunction();
        return null;
    }

    @Override
    public boolean isSqlSelectCapable()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isSqlSelectCapable();
        return false;
    }

    @Override
    public boolean isSqlWhereCapable()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isSqlWhereCapable();
        return false;
    }

    @Override
    public String getStringDataTypeMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getStringDataTypeMask();
        return null;
    }
    
    @Override
    public String getTableAliasSeparator()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getTableAliasSeparator();
        return null;
    }

    @Override
    public boolean isCatalogSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isCatalogSupported();
        return false;
    }

    @Override
    public boolean isInstanceServerSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isInstanceServerSupported();
        return false;
    }

    @Override
    public boolean isSchemaSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isSchemaSupported();
        return false;
    }

    @Override
    public Collection<IDataType> getTechnologyDataTypes()
    {
        // Unlike getDataTypes, this does not trigger the load from the adapter, so the result is
        // empty while the static list is empty.
        List<IDataType> result = new ArrayList<IDataType>();
        if (mDefaultTechnology != null)
            result.addAll(mDefaultTechnology.getTechnologyDataTypes());
        else
            result.addAll(mTypes);
        return result;
    }

    @Override
    public String getPartitionMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getPartitionMask();
        return null;
    }

    @Override
    public String getSubPartitionMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getSubPartitionMask();
        return null;
    }

    @Override
    public List<String> getSetOperatorList()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getSetOperatorList();
        // Collections.emptyList is immutable, so callers must not add to the fallback result.
        return Collections.emptyList();
    }

    @Override
    public List<String> getAggregateFunctionList()
    {
        // Finds the first sub-language whose name contains "Aggregation" and returns its element
        // names in order. The result is empty when none matches.
        List<ILanguageElement> aggElems = this.getLanguageElements("Aggregation");
        List<String> result = new ArrayList<String>();
        if (aggElems == null)
            return result;

        for (ILanguageElement elem: aggElems)
        {
            result.add(elem.getName());
        }
        return result;
    }

    @Override
    public List<String> getKeywordsList()
    {
        // Same lookup as the aggregate list, using sub-language names containing "Keywords".
        List<ILanguageElement> aggElems = this.getLanguageElements("Keywords");
        List<String> result = new ArrayList<String>();
        if (aggElems == null)
            return result;

        for (ILanguageElement elem: aggElems)
        {
            result.add(elem.getName());
        }
        return result;
    }

    @Override
    public String getJoinCrossKeyword()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getJoinCrossKeyword();
        return null;
    }

    @Override
    public boolean isCrossCapable()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isCrossCapable();
        return false;
    }

    @Override
    public String getJoinFullKeyword()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getJoinFullKeyword();
        return null;
    }

    @Override
    public boolean isFullJoinCapable()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isFullJoinCapable();
        return false;
    }

    @Override
    public String getJoinLeftOuterKeyword()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getJoinLeftOuterKeyword();
        return null;
    }

    @Override
    public boolean isLeftOuterJoinCapable()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isLeftOuterJoinCapable();
        return false;
    }

    @Override
    public String getJoinOuterKeyword()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getJoinOuterKeyword();
        return null;
    }

    @Override
    public boolean isOuterJoinCapable()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isOuterJoinCapable();
        return false;
    }

    @Override
    public boolean isJoinOuterLocationOnOuterSide()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isJoinOuterLocationOnOuterSide();
        return false;
    }

    @Override
    public boolean isJoinOuterClauseAfterColumn()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isJoinOuterClauseAfterColumn();
        return false;
    }

    @Override
    public String getJoinNaturalKeyword()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getJoinNaturalKeyword();
        return null;
    }

    @Override
    public boolean isNaturalJoinCapable()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isNaturalJoinCapable();
        return false;
    }

    @Override
    public String getJoinRightOuterKeyword()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getJoinRightOuterKeyword();
        return null;
    }

    @Override
    public boolean isRightOuterJoinCapable()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isRightOuterJoinCapable();
        return false;
    }

    @Override
    public String getJoinInnerKeyword()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getJoinInnerKeyword();
        return null;
    }

    @Override
    public boolean isInnerJoinCapable()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isInnerJoinCapable();
        return false;
    }

    @Override
    public boolean isDerivedTablesSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isDerivedTablesSupported();
        return false;
    }

    @Override
    public boolean isLookupSelectSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isLookupSelectSupported();
        return false;
    }

    @Override
    public boolean isLookupSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isLookupSupported();
        return false;
    }

    @Override
    public boolean isWindowFunctionSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isWindowFunctionSupported();
        return false;
    }

    @Override
    public boolean isDistinctSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isDistinctSupported();
        return false;
    }

    @Override
    public boolean isSetOperatorSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isSetOperatorSupported();
        return false;
    }

    @Override
    public String getCatalogTerminology()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getCatalogTerminology();
        return null;
    }

    @Override
    public String getSchemaNameTerminology()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getSchemaNameTerminology();
        return null;
    }

    @Override
    public String getServerNameTerminology()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getServerNameTerminology();
        return null;
    }

    @Override
    public String getLocalSequenceMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getLocalSequenceMask();
        return null;
    }

    @Override
    public String getLocalSequenceCurrMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getLocalSequenceCurrMask();
        return null;
    }

    @Override
    public void setLocalSequenceCurrMask(String mask)
    {
        // With no default technology the mask is silently dropped; the remote sequence setter
        // behaves the same.
        if (mDefaultTechnology != null)
            mDefaultTechnology.setLocalSequenceCurrMask(mask);
    }

    @Override
    public boolean isNativeSequencesSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isNativeSequencesSupported();
        return false;
    }

    @Override
    public String getRemoteSequenceMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getRemoteSequenceMask();
        return null;
    }

    @Override
    public String getRemoteSequenceCurrMask()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getRemoteSequenceCurrMask();
        return null;
    }

    @Override
    public void setRemoteSequenceCurrMask(String mask)
    {
        if (mDefaultTechnology != null)
            mDefaultTechnology.setRemoteSequenceCurrMask(mask);
    }

    @Override
    public boolean isJoinInFromClause()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isJoinInFromClause();
        return false;
    }

    @Override
    public boolean isJoinBracketsSupported()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.isJoinBracketsSupported();
        return false;
    }

    @Override
    public String getErrorTablePrefix()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getErrorTablePrefix();
        return null;
    }

    @Override
    public String getJournalTablePrefix()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getJournalTablePrefix();
        return null;
    }

    @Override
    public String getJournalTriggerPrefix()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getJournalTriggerPrefix();
        return null;
    }

    @Override
    public String getJournalViewPrefix()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getJournalViewPrefix();
        return null;
    }

    @Override
    public String getLoadingTablePrefix()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getLoadingTablePrefix();
        return null;
    }

    @Override
    public List<ILanguageElement> getLanguageElements(String subLanguageName)
    {
        // Always a new list, empty when no sub-language name matches.
        ISubLanguage lang = getSubLanguage(subLanguageName);
        List<ILanguageElement> result = new ArrayList<ILanguageElement>();
        if (lang == null)
            return result;

        result.addAll(lang.getLanguageElements());
        return result;
    }
    
    public ISubLanguage getSubLanguage(String subLanguageName)
    {
        // Returns the first sub-language whose name contains the argument, case-sensitively, in
        // getSubLanguageList order. A null argument makes indexOf throw NullPointerException once
        // any sub-language exists.
        List<ISubLanguage> subLangs = getSubLanguageList();
        for (ISubLanguage subLang: subLangs)
        {
            if (subLang.getName().indexOf(subLanguageName) >= 0)
                return subLang;
        }
        
        return null;
    }

    @Override
    public Collection<ILanguageImpl> getImplementedLanguages()
    {
        // Exceptions from the default technology are printed and ignored. The static mLanguages
        // list is used whenever the result is empty, including when the default technology returns
        // no languages.
        List<ILanguageImpl> result = new ArrayList<ILanguageImpl>();
        if (mDefaultTechnology != null)
        {
            try
            {
                result.addAll(mDefaultTechnology.getImplementedLanguages());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if (result.size() == 0)
            result.addAll(mLanguages);
        return result;
    }

    @Override
    public List<ISubLanguage> getSubLanguageList()
    {
        if (mDefaultTechnology != null)
        {
            // With a default technology, its own list is returned and the local languages are not
            // consulted.
            return mDefaultTechnology.getSubLanguageList();
        }

        List<ISubLanguage> result = new ArrayList<ISubLanguage>();
        // With no default technology, this resolves to the static mLanguages list.
        Collection<ILanguageImpl> langs = getImplementedLanguages();
        for (ILanguageImpl lang: langs)
        {
            Collection<? extends ISubLanguage> subLangs = lang.getSubLanguages();
            for (ISubLanguage subLang: subLangs)
            {
                result.add(subLang);
            }
        }

        return result;
    }
    
    /**
     * Get default precision for data type
     * @param datatype
     * @return
     */
    public static int getDefaultPrecision(IDataType datatype)
    {
        // The VARCHAR test runs first, so NVARCHAR or a name containing both substrings gets 0.
        // Names containing NUM, such as NUMBER or NUMERIC, get 30. A null datatype throws
        // NullPointerException.
        String dtName = datatype.getName();
        if (dtName.toUpperCase().indexOf("VARCHAR") >= 0)
            return 0;
        if (dtName.toUpperCase().indexOf("NUM") >= 0)
            return 30;

        return 0;
    }

    /**
     * Get default scale for data type
     * @param datatype
     * @return
     */
    public static int getDefaultScale(IDataType datatype)
    {
        // Every branch returns 0; the name tests only mirror the other default helpers.
        String dtName = datatype.getName();
        if (dtName.toUpperCase().indexOf("VARCHAR") >= 0)
            return 0;
        if (dtName.toUpperCase().indexOf("NUM") >= 0)
            return 0;

        return 0;
    }

    /**
     * Get default length for data type
     * @param datatype
     * @return
     */
    public static int getDefaultLength(IDataType datatype)
    {
        // Any name containing VARCHAR, such as NVARCHAR2, gets 2000; NUMBER and all other names
        // get 0.
        String dtName = datatype.getName();
        if (dtName.toUpperCase().indexOf("VARCHAR") >= 0)
            return 2000;
        if (dtName.toUpperCase().indexOf("NUM") >= 0)
            return 0;

        return 0;
    }

    @Override
    public ILanguage getDefaultLanguageImpl()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getDefaultLanguageImpl();
        // Falls back to the shared MappingLanguage singleton, which has whatever sub-languages
        // were added to it.
        return MappingLanguage.getInstance();
    }

    public ITechnology getTechnology()
    {
        // Lets callers reach the concrete technology when one is set, and this generic object
        // otherwise.
        if (mDefaultTechnology != null)
            return mDefaultTechnology;

        return this;
    }

    @Override
    public IIndexType getTechnologyIndexType(String indexTypeCode)
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getTechnologyIndexType(indexTypeCode);

        return null;
    }

    @Override
    public Collection<IIndexType> getTechnologyIndexTypes()
    {
        if (mDefaultTechnology != null)
            return mDefaultTechnology.getTechnologyIndexTypes();
        
        return new ArrayList<IIndexType>();
    }

    @Override
    public String getDisplayableTypeName()
    {
        // Display name comes from a translation key, not from the default technology.
        return MappingUtils.getTranslatedString("Mapping_Generic_Technology");
    }
    
    public IDataType findDataTypeByGlobalId(String globalId) throws AdapterException
    {
        // Linear scan of getDataTypes. A null argument matches nothing, but a type whose own
        // global id is null throws NullPointerException.
        List<IDataType> types = this.getDataTypes();
        for (IDataType type: types)
            if (type.getGlobalId().equals(globalId))
                return type;
        return null;
    }

    @Override
    public List<ILanguageElement> getAllLanguageElements()
    {
        if (mDefaultTechnology != null)
        {
            return mDefaultTechnology.getAllLanguageElements();
        }
        // Flattens the elements of every local sub-language in list order, keeping duplicates.
        List<ISubLanguage> subLangs = this.getSubLanguageList();
        List<ILanguageElement> result = new ArrayList<ILanguageElement>();
        for (ISubLanguage subLang: subLangs)
        {
            result.addAll(subLang.getLanguageElements());
        }
        return result;
    }

    @Override
    public ILanguageElementImpl findLanguageElementImpl(ILanguageElement element)
    {
        if (mDefaultTechnology != null)
        {
            return mDefaultTechnology.findLanguageElementImpl(element);
        }
        // Asks the element for its implementation with no technology. MappingLanguageElement
        // returns null there, so this path yields null.
        if (element instanceof MappingLanguageElement)
        {
            MappingLanguageElement mapElem = (MappingLanguageElement)element;
            return mapElem.getImplementation(null);
        }
        return null;
    }

    @Override
    public boolean isAllProceduresUsableFor(ITechnology anotherTechno)
    {
        // be default, generic is compatible with all technologies
        // we just check that procedures using pig technology is not
        // compatible with a non pig technology
        
        if (anotherTechno == null)
        {
            return false;
        }
        
        // thisCode is always TECHNO_CODE, so it never equals PIG or starts with SPARK; the two
        // checks below therefore act on the other technology's code. Examples: MAPPING_GENERIC
        // gives true, PIG or SPARK_X give false, and any other code gives true.
        String thisCode = this.getInternalName();
        String thatCode = anotherTechno.getInternalName();
        
        if (thisCode.equals(thatCode))
        {
            return true;
        }

        if (thisCode.equals("PIG") || thatCode.equals("PIG"))
        {
            return false;
        }

        if (thisCode.startsWith("SPARK") || thatCode.startsWith("SPARK"))
        {
            return false;
        }

        return true;
    }
    
    
    @Override
    public boolean isConstantSourceSupported()
    {
        // Constant-source support is reported off here even when a default technology is set; the
        // next three methods behave the same.
        return false;
    }
    @Override
    public boolean isConstantSourceTableNameSupported()
    {
        return false;
    }
    @Override
    public String getConstantSourceTableName()
    {
        return null;
    }

    @Override
    public boolean isOrderedJoinNestedSubselectSupported() {
        return false;
    }
    
    /** 
     * Channel to be used for execution.
     *  
     * @return ExecutionChannel
     */
    @Override
    public <T extends Enum> T getExecutionChannel() {
        // The cast to T is unchecked because of erasure. A caller that binds T to a different enum
        // type gets a ClassCastException at its own assignment.
        if (mDefaultTechnology != null) {
            return mDefaultTechnology.getExecutionChannel();
        }
        return (T)ExecutionChannel.JDBC;
    }

    /**
     * A rather arbitrary list of data type classification.
     */
    public static enum GenericDataType
    {
        NUMERIC,
        VARCHAR,
        DATE,
        BIGINT,
        BINARY,
        BINARY_DOUBLE,
        BINARY_FLOAT,
        BLOB,
        CHAR,
        CLOB,
        DATETIME,
        DECIMAL,
        DOUBLE,
        FLOAT,
        INTEGER,
        INTERVAL_DAY_TO_SECOND,
        INTERVAL_YEAR_TO_MONTH,
        NCHAR,
        NCLOB,
        NVARCHAR,
        REAL,
        SMALLINT,
        TIME,
        TIMESTAMP,
        TIMESTAMP_WITH_TIME_ZONE,
        TINYINT,
        VARBINARY,
        SDO_GEOMETRY,
        XMLTYPE,
        MONEY,
        XMLFORMAT,
        ANYDATA;          // Any type that does not fit in another generic type.

        /**
         * Replaces underscores with spaces, so INTERVAL_DAY_TO_SECOND prints as "INTERVAL DAY TO
         * SECOND". name() still returns the underscored form, and valueOf on this output fails for
         * multi-word constants.
         */
        @Override
        public String toString()
        {
            String s = super.toString();
            return s.replaceAll("_", " ");
        }
    }

    /**
     * Used as both the qualified and the internal name, and compared against other technologies'
     * internal names in isAllProceduresUsableFor.
     */
    public static final String TECHNO_CODE = "MAPPING_GENERIC";
}
