package oracle.odi.domain.adapter.topology;

import java.util.Collection;
import java.util.List;

import oracle.odi.domain.adapter.EnumAdapter;
import oracle.odi.domain.adapter.IModelObject;

/**
 * ITechnology. This definition covers only basic data types
 */
public interface ITechnology extends IModelObject
{
    @Override
    String getName();

    /**
     * Returns true for the generic technology.
     * The generic technology is used by mappings over technologies that can not be resolved in the current context
     * @return
     */
    boolean isGeneric();

    /**
     * Looks up a single data type by name among those this technology defines.
     */
    IDataType getTechnologyDataType(String dataTypeName);
        
    /**
     * Returns internal name of this technology.
     * Used to locate the XTD document to consider.
     * 
     * Example: "TPT".
     */
    String getInternalName();
    
    /** The separator used to separate an table alias from a column name within a column reference qualifier */
    String getColumnAliasSeparator();
    
    /** Format with which dates should be cast so they are correctly recognized as dates during the unload/load process */
    String getDateDataTypeMask();
    
    /** Technology specific keyword used to express null value, nullable field constraint */
    String getDdlNullKeyword();
    
    /** true, if a file technology (so dsetName property is considered */
    boolean isFileTechnology();
    
    /** The pattern applied to physical qualified names (temp objects) when accessing locally modified objects */
    String getLocalObjectMask();
    
    /** Format with which binaries should be cast so they are correctly recognized as binaries during the unload/load process */
    String getLongVarBinaryDataTypeMask();
    
    /** Maximum length for column name or alias in this technology. -1 means unlimited length */
    int getMaxColumnNameLength();
    
    /** Maximum length for table name or alias in this technology. -1 means unlimited length */
    int getMaxTableNameLength();
    
    /** Format with which numerics should be cast so they are correctly recognized as number during the unload/load process */
    String getNumericDataTypeMask();
    
    /** The pattern applied to physical qualified names (temp objects) when accessing objects across locations */
    String getRemoteObjectMask();
    
    String getServerDateFunction();
    
    /** True, if attribute expression can get a select-derived value that is not an aggregate functions result */
    boolean isSqlSelectCapable();
    
    /** True, if attribute expression can get an expression that uses an attribute before aggregation as filter */
    boolean isSqlWhereCapable();
    
    /** Format with which strings should be cast so they are correctly recognized as strings during the unload/load process */
    String getStringDataTypeMask();

    /** The separator used to separate an table alias from a table name within a table reference qualifier */
    String getTableAliasSeparator();

    /** true, if support for catalogs is available */
    boolean isCatalogSupported();
    
    /** true, if support for server instances is available */
    boolean isInstanceServerSupported();
    
    /** true, if support for schemas is available */
    boolean isSchemaSupported();

    /** All data types for this technology */
    Collection<IDataType> getTechnologyDataTypes();
    
    /** The pattern applied to physical qualified names when referring to a partition of a table */
    String getPartitionMask();
    
    /** The pattern applied to physical qualified names when referring to a subpartition of a partition */
    String getSubPartitionMask();
    
    List<String> getSetOperatorList();
    
    List<String> getAggregateFunctionList();
    
    List<String> getKeywordsList();
    
    /** All known language elements for this technology (including overriding ones) */
    List<ILanguageElement> getAllLanguageElements();
    
    /**
     * Returns the implementation of langElt in this technology. Return null if no implementation was found. 
     * @param le The Language Element we are looking for
     * @return Implementation of the language element
     */
    ILanguageElementImpl findLanguageElementImpl(ILanguageElement le);
    
    /**
     * Each join keyword getter pairs with the capability flag on the next line; check the flag
     * before using the keyword.
     */
    String getJoinCrossKeyword();
    boolean isCrossCapable ();
    
    String getJoinFullKeyword();
    boolean isFullJoinCapable ();
    
    String getJoinLeftOuterKeyword();
    boolean isLeftOuterJoinCapable ();
    
    String getJoinOuterKeyword();
    boolean isOuterJoinCapable ();
    /**
     * Only meaningful when isOuterJoinCapable is true.
     */
    boolean isJoinOuterLocationOnOuterSide ();
    boolean isJoinOuterClauseAfterColumn ();
    
    String getJoinNaturalKeyword();
    boolean isNaturalJoinCapable ();
    
    String getJoinRightOuterKeyword();
    boolean isRightOuterJoinCapable ();
    
    String getJoinInnerKeyword();
    boolean isInnerJoinCapable();

    boolean isDerivedTablesSupported ();

    boolean isLookupSelectSupported ();

    boolean isLookupSupported ();

    boolean isWindowFunctionSupported ();
        
    // DATASET capabilities
    boolean isSetOperatorSupported ();     // pick pairs from getSetOperatorList();
    boolean isDistinctSupported ();
    
    // SEQUENCE capabilities
    String getCatalogTerminology();
    String getSchemaNameTerminology();
    String getServerNameTerminology();
    
    String getLocalSequenceMask();
    String getLocalSequenceCurrMask();
    /**
     * This setter and setRemoteSequenceCurrMask make the technology mutable, so a change is seen
     * by every caller holding the same instance.
     */
    void   setLocalSequenceCurrMask(String value);
    
    //NATIVE SEQ
    boolean isNativeSequencesSupported ();

    String getRemoteSequenceMask();
    String getRemoteSequenceCurrMask();
    void   setRemoteSequenceCurrMask(String value);

    // datasets
    boolean isJoinInFromClause ();
    
    boolean isJoinBracketsSupported ();
    
    // type of tables needed for the knowledge modules (define prefix for I$ and E$ tables)
    String getErrorTablePrefix();
    String getJournalTablePrefix();
    String getJournalTriggerPrefix();
    String getJournalViewPrefix();
    String getLoadingTablePrefix();
    
    /** implemented Languages != default languages, but may inherit from default languages */
    Collection<? extends ILanguageImpl> getImplementedLanguages();
    
    /** Retrieve list of LanguageElements for this technology */
    List<ILanguageElement> getLanguageElements(String languageName);

    /** Retrieve one Language for this technology */
    ILanguage getDefaultLanguageImpl();
        
    List<ISubLanguage> getSubLanguageList();
    
    IIndexType getTechnologyIndexType(String indexName);
    
    Collection<IIndexType> getTechnologyIndexTypes();

    
    /**
     * Tells whether every procedure is usable for the given technology.
     */
    boolean isAllProceduresUsableFor(ITechnology techno);
    
    boolean isConstantSourceSupported ();
    
    boolean isConstantSourceTableNameSupported ();
    
    String getConstantSourceTableName ();
    
    boolean isOrderedJoinNestedSubselectSupported();
    

	/**
	 * The return type is left generic because the concrete enum lives in another class; compare
	 * the result with the ExecutionChannel constants below.
	 */
	public <T extends Enum> T getExecutionChannel ();
	
	/** Execution channel values, resolved against the domain technology's enum by name */
	public static class ExecutionChannel extends EnumAdapter {
		/**
		 * Fully-qualified name of the domain enum whose constants are looked up by name; the names
		 * in theEnum must match its constants exactly.
		 */
		static String CLASS = "oracle.odi.domain.topology.OdiTechnology$ExecutionChannel";
		/**
		 * Only the constant names are used, as lookup keys into the class named by CLASS.
		 */
		private enum theEnum {JDBC, OS, ODI, JMS_QUEUE, JMS_TOPIC, XML_QUEUE, XML_TOPIC, CONNECTOR, BSF, AXIS2, JAXWS}
		/**
		 * Each constant is resolved once, when this class is initialized, through
		 * EnumAdapter.valueOf with the class name and the local constant.
		 */
		public final static Enum JDBC = valueOf(CLASS, theEnum.JDBC);
		public final static Enum OS = valueOf(CLASS, theEnum.OS);
		public final static Enum ODI = valueOf(CLASS, theEnum.ODI);
		public final static Enum JMS_QUEUE = valueOf(CLASS, theEnum.JMS_QUEUE);
		public final static Enum JMS_TOPIC = valueOf(CLASS, theEnum.JMS_TOPIC);
		public final static Enum XML_QUEUE = valueOf(CLASS, theEnum.XML_QUEUE);
		public final static Enum XML_TOPIC = valueOf(CLASS, theEnum.XML_TOPIC);
		public final static Enum CONNECTOR = valueOf(CLASS, theEnum.CONNECTOR);
		public final static Enum BSF       = valueOf(CLASS, theEnum.BSF);
		public final static Enum AXIS2     = valueOf(CLASS, theEnum.AXIS2);
		public final static Enum JAXWS     = valueOf(CLASS, theEnum.JAXWS);
	}
}
