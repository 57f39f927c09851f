/*
 * Builds the EclipseLink relational descriptor that maps OdiTechnology objects to rows of
 * SNP_TECHNO, keyed by I_TECHNO. createClassDescriptor sets the table, cache, alias and
 * cache-based existence check, and registers three event listeners. It then adds direct, boolean,
 * enum and converter-backed column mappings, plus one-to-many lists of data servers, data types,
 * index types, logical schemas and language implementations, each joined back on I_TECHNO. Only
 * after every mapping is in place does a final pass turn on cascade persist for each relationship
 * mapping. The private inner converter turns the one-letter codes of two join-syntax columns into
 * booleans and back.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.Iterator;
import java.util.Vector;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiTechnologyDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiTechnologyInsertUpdateHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.OdiLanguageImpl;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.config.CacheIsolationType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * The descriptor class factory for
 * {@link OdiTechnology}.
 */
public class OdiTechnologyDescriptorFactory
    extends AbstractClassDescriptorFactory
{
  /**
   * Creates a new <code>OdiTechnologyDescriptorFactory</code>.
   */
  public OdiTechnologyDescriptorFactory()
  {
  }

  /**
   * Returns a new, fully populated descriptor on each call; the factory keeps no state, so two
   * calls yield two independent descriptors, each with its own listener and converter instances.
   */
  @Override
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();

    // ============================
    // Java/relational correlation
    // ============================

    // Java class
    descriptor.setJavaClass(OdiTechnology.class);

    // relational table
    descriptor.addTableName("SNP_TECHNO");
    // I_TECHNO is the only primary key column. The same column is also mapped to technologyId
    // below and is the target of every one-to-many join in this method, so a change to it touches
    // all of those places.
    descriptor.addPrimaryKeyFieldName("SNP_TECHNO.I_TECHNO");

    // ============
    // caching
    // ============
    descriptor.setProperty("useL2Cache", true);
    // PROTECTED isolation keeps technologies in the shared cache; the useL2Cache property set just
    // before is only stored on the descriptor here and has no effect inside this method.
    descriptor.setCacheIsolation(CacheIsolationType.PROTECTED);
    // Technologies use OdiFullIdentityMap, unlike the tracked value descriptors, which use a
    // soft/weak identity map limited to 100 entries.
    descriptor.getCachePolicy().setIdentityMapClass(OdiFullIdentityMap.class);

    // ===============
    // Alias
    // ===============
    // JPQL queries will use that alias to refer to the class
    descriptor.setAlias("OdiTechnology");

    // ===============
    // indirection
    // ===============
    descriptor.setProperty("hasIndChange", true);
    
    // There is no concept of deleted state, but its within TopLink
    descriptor.getQueryManager().checkCacheForDoesExist();

    // ===============
    // Event Managers
    // ===============
    
    // Add the hooks for integrity update/insert/delete
    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());    
    
    // Add the specific update/insert handler for Technology
    descriptor.getDescriptorEventManager().addListener(new OdiTechnologyInsertUpdateHandler());    
    
    // Add the specific deletion handler for Technology
    descriptor.getDescriptorEventManager().addListener(new OdiTechnologyDeletionHandler());    
    
    
    // ==================
    // Mapping creation
    // ==================
    addFirstClassMappings(descriptor);

    // Plain string and number properties follow: in each call the first argument names the
    // OdiTechnology attribute and the second the fully qualified SNP_TECHNO column.
    descriptor.addMapping(createDirectToFieldMapping("catalogTerminology",
                                                     "SNP_TECHNO.CATALOG_TERM"));
 
    descriptor.addMapping(createDirectToFieldMapping("columnAliasSeparator",
                                                     "SNP_TECHNO.COL_ALIAS_WORD"));
 
    descriptor.addMapping(createDirectToFieldMapping("currentDateSQL",
                                                     "SNP_TECHNO.GET_DATE_REQUEST"));
 
    descriptor.addMapping(createDirectToFieldMapping("dateDataTypeMask",
                                                     "SNP_TECHNO.DDL_DATE_MASK"));
 
    descriptor.addMapping(createDirectToFieldMapping("ddlNullKeyword",
                                                     "SNP_TECHNO.DDL_NULL"));
 
    descriptor.addMapping(createDirectToFieldMapping("errorTablePrefix",
                                                     "SNP_TECHNO.DEF_ERR_PRF_TAB"));
 
    descriptor.addMapping(createDirectToFieldMapping("integrationTablePrefix",
                                                     "SNP_TECHNO.DEF_INT_PRF_TAB"));
 
    descriptor.addMapping(createDirectToFieldMapping("internalName",
                                                     "SNP_TECHNO.TECH_INT_NAME"));
 
    descriptor.addMapping(createDirectToFieldMapping("joinCrossKeyword",
                                                     "SNP_TECHNO.JOIN_CROSS"));
 
    descriptor.addMapping(createDirectToFieldMapping("joinFullKeyword",
                                                     "SNP_TECHNO.JOIN_FULL"));
 
    descriptor.addMapping(createDirectToFieldMapping("joinInnerKeyword",
                                                     "SNP_TECHNO.JOIN_IN"));
 
    descriptor.addMapping(createDirectToFieldMapping("joinLeftOuterKeyword",
                                                     "SNP_TECHNO.JOIN_LEFT_OUT"));
 
    descriptor.addMapping(createDirectToFieldMapping("joinNaturalKeyword",
                                                     "SNP_TECHNO.JOIN_NATURAL"));
 
    descriptor.addMapping(createDirectToFieldMapping("joinOuterKeyword",
                                                     "SNP_TECHNO.JOIN_OUTER"));
 
    descriptor.addMapping(createDirectToFieldMapping("joinRightOuterKeyword",
                                                     "SNP_TECHNO.JOIN_RIGHT_OUT"));
 
    descriptor.addMapping(createDirectToFieldMapping("journalTablePrefix",
                                                     "SNP_TECHNO.DEF_JRN_PRF_TAB"));
 
    descriptor.addMapping(createDirectToFieldMapping("journalTriggerPrefix",
                                                     "SNP_TECHNO.DEF_JRN_PRF_TRG"));
 
    descriptor.addMapping(createDirectToFieldMapping("journalViewPrefix",
                                                     "SNP_TECHNO.DEF_JRN_PRF_VIE"));
 
    descriptor.addMapping(createDirectToFieldMapping("loadingTablePrefix",
                                                     "SNP_TECHNO.DEF_COL_PRF_TAB"));
 
    descriptor.addMapping(createDirectToFieldMapping("localObjectMask",
                                                     "SNP_TECHNO.LOC_OBJ_PATTERN"));
 
    descriptor.addMapping(createDirectToFieldMapping("localSequenceMask",
                                                     "SNP_TECHNO.LOC_SEQ_PATTERN"));
 
    descriptor.addMapping(createDirectToFieldMapping("localSequenceCurrMask",
                                                     "SNP_TECHNO.LOC_SEQ_CURR_PATTERN"));
 
    descriptor.addMapping(createDirectToFieldMapping("longVarBinaryDataTypeMask",
                                                     "SNP_TECHNO.DDL_LONGRAW_MASK"));
 
    // Uses the same five-argument form as the converter-backed join mappings further down; here
    // the fourth argument is the Integer 30, the same for both name-length limits, and the
    // converter slot is null.
    descriptor.addMapping(createDirectToFieldMapping("maxColumnNameLength",
                                                     "SNP_TECHNO.MAX_COL_NAME_LEN",
                                                     false,
                                                     new Integer("30"),
                                                     null));
 
    descriptor.addMapping(createDirectToFieldMapping("maxTableNameLength",
                                                     "SNP_TECHNO.MAX_TAB_NAME_LEN",
                                                     false,
                                                     new Integer("30"),
                                                     null));
 
    descriptor.addMapping(createDirectToFieldMapping("name",
                                                     "SNP_TECHNO.TECHNO_NAME"));
 
    descriptor.addMapping(createDirectToFieldMapping("numericDataTypeMask",
                                                     "SNP_TECHNO.DDL_NUMERIC_MASK"));
 
    descriptor.addMapping(createDirectToFieldMapping("partitionMask",
                                                     "SNP_TECHNO.PART_PATTERN"));
 
    descriptor.addMapping(createDirectToFieldMapping("remoteObjectMask",
                                                     "SNP_TECHNO.REM_OBJ_PATTERN"));
 
    descriptor.addMapping(createDirectToFieldMapping("remoteSequenceMask",
                                                     "SNP_TECHNO.REM_SEQ_PATTERN"));
 
    descriptor.addMapping(createDirectToFieldMapping("remoteSequenceCurrMask",
                                                     "SNP_TECHNO.REM_SEQ_CURR_PATTERN"));
 
    descriptor.addMapping(createDirectToFieldMapping("schemaNameTerminology",
                                                     "SNP_TECHNO.SCHEMA_TERM"));
 
    descriptor.addMapping(createDirectToFieldMapping("serverDateFunction",
                                                     "SNP_TECHNO.DATE_FCT"));
 
    descriptor.addMapping(createDirectToFieldMapping("serverNameTerminology",
                                                     "SNP_TECHNO.DSERVER_TERM"));
 
    descriptor.addMapping(createDirectToFieldMapping("setOperatorList",
                                                     "SNP_TECHNO.SET_OPERATOR_LST"));
 
    descriptor.addMapping(createDirectToFieldMapping("stringDataTypeMask",
                                                     "SNP_TECHNO.DDL_VARCHAR_MASK"));
 
    descriptor.addMapping(createDirectToFieldMapping("subPartitionMask",
                                                     "SNP_TECHNO.SUB_PART_PATTERN"));
 
    descriptor.addMapping(createDirectToFieldMapping("tableAliasSeparator",
                                                     "SNP_TECHNO.TAB_ALIAS_WORD"));
 
    // The primary key column is also exposed as technologyId, so this attribute holds the identity
    // that every one-to-many mapping below joins on.
    descriptor.addMapping(createDirectToFieldMapping("technologyId",
                                                     "SNP_TECHNO.I_TECHNO"));
 
    descriptor.addMapping(createDirectToFieldMapping("temporaryIndexPrefix",
                                                     "SNP_TECHNO.DEF_IDX_PRF_TAB"));
 
    // constSrcTableName goes with the constSrcType enum mapping further down, which stores its
    // code in CONST_SRC_TYPE.
    descriptor.addMapping(createDirectToFieldMapping("constSrcTableName",
                                                     "SNP_TECHNO.CONST_SRC_FROMTABLE"));

   
    // Each of the four one-to-many lists that follow joins a child table's I_TECHNO to this row's
    // key and is held in an OdiIndirectList. The remaining boolean and flag arguments are
    // identical in all four, so a change to one list's behaviour should be made deliberately, not
    // by copy. The loop at the end of the method also sets cascade persist on these lists.
    descriptor.addMapping(createOneToManyMapping("dataServers",
                                                 OdiDataServer.class,
                                                 true,
                                                 true,
                                                 OdiIndirectList.class,
                                                 new String[][]{{"SNP_CONNECT.I_TECHNO",
                                                                 "SNP_TECHNO.I_TECHNO"}},
                                                 null,
                                                 false,
                                                 false));

   
    // Rows of SNP_DT with the same I_TECHNO make up dataTypes.
    descriptor.addMapping(createOneToManyMapping("dataTypes",
                                                 OdiDataType.class,
                                                 true,
                                                 true,
                                                 OdiIndirectList.class,
                                                 new String[][]{{"SNP_DT.I_TECHNO",
                                                                 "SNP_TECHNO.I_TECHNO"}},
                                                 null,
                                                 false,
                                                 false));

   
    descriptor.addMapping(createOneToManyMapping("indexTypes",
                                                 OdiIndexType.class,
                                                 true,
                                                 true,
                                                 OdiIndirectList.class,
                                                 new String[][]{{"SNP_INDEX_TYPE.I_TECHNO",
                                                                 "SNP_TECHNO.I_TECHNO"}},
                                                 null,
                                                 false,
                                                 false));

   
    descriptor.addMapping(createOneToManyMapping("logicalSchemas",
                                                 OdiLogicalSchema.class,
                                                 true,
                                                 true,
                                                 OdiIndirectList.class,
                                                 new String[][]{{"SNP_LSCHEMA.I_TECHNO",
                                                                 "SNP_TECHNO.I_TECHNO"}},
                                                 null,
                                                 false,
                                                 false));

    
    // From here on, boolean flags name their columns without the SNP_TECHNO prefix, unlike the
    // direct mappings above; the helper receives only the bare column name.
    descriptor.addMapping(createBooleanMapping("fileTechnology",
                                               "IND_FILE_PARAM"));

    // SQL_CAP and WHERE_CAP are the only boolean flags given a third argument, true; every other
    // boolean mapping uses the two-argument form.
    descriptor.addMapping(createBooleanMapping("sqlSelectCapable",
                                               "SQL_CAP",
                                               true));

    descriptor.addMapping(createBooleanMapping("sqlWhereCapable",
                                               "WHERE_CAP",
                                               true));

    descriptor.addMapping(createBooleanMapping("catalogSupported",
                                               "IND_CATALOG"));

    descriptor.addMapping(createBooleanMapping("instanceServerSupported",
                                               "IND_DSERVER"));

    descriptor.addMapping(createBooleanMapping("schemaSupported",
                                               "IND_SCHEMA"));

    descriptor.addMapping(createBooleanMapping("derivedTablesSupported",
                                               "IND_SUPP_DRVD_TBL"));

    descriptor.addMapping(createBooleanMapping("lookupSelectSupported",
                                               "IND_SUPP_SEL_LK"));

    descriptor.addMapping(createBooleanMapping("setOperatorSupported",
                                               "IND_SUPP_SET_OPERATOR"));

    descriptor.addMapping(createBooleanMapping("nativeSequencesSupported",
                                               "IND_SEQUENCE"));

    descriptor.addMapping(createBooleanMapping("winFunctionSupported",
                                               "IND_SUPP_WIN_FNC"));

    descriptor.addMapping(createBooleanMapping("distinctSupported",
                                               "IND_SUPP_DISTINCT_OPERATOR"));

    // logical and physical are separate columns, so nothing in this descriptor stops both flags
    // from being true, or both false, at once.
    descriptor.addMapping(createBooleanMapping("logical", "IND_LOGICAL"));

    descriptor.addMapping(createBooleanMapping("physical", "IND_PHYSICAL"));

    descriptor.addMapping(createBooleanMapping("supportsOrderedJoin",
                                               "IND_JOIN_CAP_ORDERED"));

    descriptor.addMapping(createBooleanMapping("supportsNonOrderedJoin",
                                               "IND_JOIN_CAP_NONORDERED"));

    descriptor.addMapping(createBooleanMapping("supportsMixedJoin",
                                               "IND_JOIN_CAP_MIXED"));

    descriptor.addMapping(createBooleanMapping("supportsNestedJoinSubselect",
                                               "IND_JOIN_CAP_SUBSEL"));

    // Each row of the table pairs an ExecutionChannel constant with the one-letter code held in
    // EXE_CHANEL, and JDBC is passed as the third argument. All eleven constants appear once and
    // all eleven codes are distinct, so the table is one-to-one; for example, XML_QUEUE is stored
    // as R and JMS_TOPIC as T.
    descriptor.addMapping(createEnumMapping("executionChannel", "EXE_CHANEL",
                                            OdiTechnology.ExecutionChannel.JDBC,
                                            new Object[][]{{OdiTechnology.ExecutionChannel.AXIS2,
                                                            "A"},
                                                           {OdiTechnology.ExecutionChannel.JDBC,
                                                            "J"},
                                                           {OdiTechnology.ExecutionChannel.XML_QUEUE,
                                                            "R"},
                                                           {OdiTechnology.ExecutionChannel.BSF,
                                                            "B"},
                                                           {OdiTechnology.ExecutionChannel.OS,
                                                            "O"},
                                                           {OdiTechnology.ExecutionChannel.JMS_QUEUE,
                                                            "Q"},
                                                           {OdiTechnology.ExecutionChannel.CONNECTOR,
                                                            "C"},
                                                           {OdiTechnology.ExecutionChannel.XML_TOPIC,
                                                            "U"},
                                                           {OdiTechnology.ExecutionChannel.JAXWS,
                                                            "X"},
                                                           {OdiTechnology.ExecutionChannel.JMS_TOPIC,
                                                            "T"},
                                                           {OdiTechnology.ExecutionChannel.ODI,
                                                            "S"}}));

    // P stands for PARTITION, S for SUB_PARTITION and N for NONE, with NONE also passed as the
    // third argument. S means ODI in EXE_CHANEL but SUB_PARTITION here, so a code only has meaning
    // within its own column.
    descriptor.addMapping(createEnumMapping("partitionCapability",
                                            "IND_PARTITION",
                                            OdiTechnology.PartitionCapability.NONE,
                                            new Object[][]{{OdiTechnology.PartitionCapability.PARTITION,
                                                            "P"},

                                                           {OdiTechnology.PartitionCapability.SUB_PARTITION,
                                                            "S"},
                                                           {OdiTechnology.PartitionCapability.NONE,
                                                            "N"}}));



    // UNSUPPORTED is listed twice, with U and with a null column value, so the table pairs an
    // empty CONST_SRC_TYPE with UNSUPPORTED as well. F stands for SPECIAL_SOURCE_SYNTAX and N for
    // NO_SOURCE_SYNTAX. Because two codes share one constant, the code written back for
    // UNSUPPORTED depends on how createEnumMapping resolves the table.
    descriptor.addMapping(createEnumMapping("constSrcType", "CONST_SRC_TYPE",
                                            OdiTechnology.ConstantSourceType.UNSUPPORTED,
                                            new Object[][]{{OdiTechnology.ConstantSourceType.UNSUPPORTED,"U"},
                                                           {OdiTechnology.ConstantSourceType.UNSUPPORTED,null},
                                                           {OdiTechnology.ConstantSourceType.SPECIAL_SOURCE_SYNTAX,"F"},                                                          
                                                           {OdiTechnology.ConstantSourceType.NO_SOURCE_SYNTAX,"N"}}));         
                                                           
    // JOIN_BRACE goes through the standard boolean mapping, while the next two join columns use
    // the inner converter with their own letter pairs.
    descriptor.addMapping(createBooleanMapping("joinBracketsSupported",
                                               "JOIN_BRACE"));

   
    // JOIN_CLAUSE_ON uses the inner converter with F as true and W as false. Reading F or null
    // gives true, and reading W or any other code gives false; writing true stores F and writing
    // false stores W. A row read with a null code is therefore stored as F if it is written again.
    descriptor.addMapping(createDirectToFieldMapping("joinInFromClause",
            "JOIN_CLAUSE_ON",
             false,
             null,
             (new CustomStringValuesToBooleanConverter("F","W"))));

    descriptor.addMapping(createDirectToFieldMapping("joinOuterLocationOnOuterSide",
            "JOIN_OUTER_SIDE",
             false,
             null,
             (new CustomStringValuesToBooleanConverter("O","I"))));
                        
    // Codes A to D map to the four OuterJoinNotationLocation constants, and AFTER_COLUMN (code C)
    // is passed as the third argument.
    descriptor.addMapping(createEnumMapping("joinOuterNotationLocation", "JOIN_OUTER_BA",
                                              OdiTechnology.OuterJoinNotationLocation.AFTER_COLUMN,
                                              new Object[][]{{OdiTechnology.OuterJoinNotationLocation.AFTER_COLUMN_FILTER,
                                                              "A"},
                                                             {OdiTechnology.OuterJoinNotationLocation.BEFORE_COLUMN_FILTER,
                                                              "B"},
                                                             {OdiTechnology.OuterJoinNotationLocation.AFTER_COLUMN,
                                                              "C"},
                                                             {OdiTechnology.OuterJoinNotationLocation.BEFORE_COLUMN,
                                                              "D"}}));

     // The inherited helper adds the overridenFlexFieldValues mapping before the cascade loop, so
     // if that mapping is a foreign-reference mapping, it also gets cascade persist.
     addMasterOverridenFlexFieldValuesMapping(descriptor,
                                                "overridenFlexFieldValues");
            

    // implementedLanguages uses the eight-argument overload, one boolean fewer than the four lists
    // above, and joins SNP_LANG_TECHNO.I_TECHNO to this row's key.
    descriptor.addMapping(createOneToManyMapping("implementedLanguages",
            OdiLanguageImpl.class,
            true,
            true,
             OdiIndirectList.class,
             new String[][]{{"SNP_LANG_TECHNO.I_TECHNO",
                             "SNP_TECHNO.I_TECHNO"}},
             null,
             false));
              
    // This is the last mapping added before the cascade pass; any mapping added below that pass
    // would not be covered by it.
    descriptor.addMapping(createDirectToFieldMapping("uniqueTagCharacterEncoding",
                                                     "SNP_TECHNO.DEF_UNQ_CHAR_SPEC"));

    // ============================================
    // cascading of persist for all relationship mappings
    // ============================================    
    Vector<DatabaseMapping> mappings = descriptor.getMappings();
    // Walks every mapping now on the descriptor, including any added by addFirstClassMappings or
    // the flex-field helper, and turns on cascade persist for each foreign-reference mapping.
    // Persisting a technology then also persists the new objects in its related collections.
    // Direct, boolean and enum mappings are not foreign-reference mappings, so the loop skips
    // them. A new relationship therefore has to be added above this loop.
    Iterator<DatabaseMapping> iter = mappings.iterator();
    while (iter.hasNext())
    {
      Object mapping = iter.next();
      if ((mapping instanceof ForeignReferenceMapping))
        ((ForeignReferenceMapping)mapping).setCascadePersist(true);
    }
    return descriptor;
  }

  // =========================================================
  // Inner class to allow mapping yes/no to booleans
  // =========================================================

  /*
   *  Specialized Converter that uses  mFalseValue and mTrueValue to define how to convert 
   *  boolean to <tt>String</tt> properties for the both ways.
   *  Reading: true if the value is null or equals mTrueValue, false for any other value.
   */
  private class CustomStringValuesToBooleanConverter implements Converter
  {
    /**
     * Code written when the property is true; it is also the only non-null code that reads back as
     * true.
     */
    private String mTrueValue;
    /**
     * Code written when the property is false; reads never compare against it, so any code other
     * than mTrueValue reads as false, not only this one.
     */
    private String mFalseValue;

    /**
     * Stores the pair as given; mTrueValue must be non-null, because convertDataValueToObjectValue
     * calls equals on it.
     */
    public CustomStringValuesToBooleanConverter(String pTrueValue,
                                                String pFalseValue)
    {
      mTrueValue = pTrueValue;
      mFalseValue = pFalseValue;

    }

    /**
     * Nothing to prepare: both codes are fixed at construction, and neither the mapping nor the
     * session is used.
     */
    @Override
    public void initialize(DatabaseMapping pMapping, Session pSession)
    {

    }

    /**
     * Reports the converted values as immutable, which holds here because reads yield a Boolean
     * and writes yield a String.
     */
    public boolean isMutable()
    {
      return false;
    }

    // @args Boolean
    @Override
    public Object convertObjectValueToDataValue(Object pPropertyValue,
                                                Session pSess)
    {
      // Needs a non-null Boolean, since the cast and unboxing fail otherwise. With the
      // JOIN_CLAUSE_ON instance, true becomes F and false becomes W.
      return ((Boolean)pPropertyValue).booleanValue() ? mTrueValue :
             mFalseValue;
    }

    @Override
    public Object convertDataValueToObjectValue(Object pDataValue, Session pSess)
    {

      return pDataValue == null || mTrueValue.equals(pDataValue);
    }
  }

}
