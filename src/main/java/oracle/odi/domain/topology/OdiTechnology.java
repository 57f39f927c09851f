package oracle.odi.domain.topology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.IIndexType;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.adapter.topology.ILanguageElementImpl;
import oracle.odi.domain.adapter.topology.ISubLanguage;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.MasterFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.impexp.IImportRoot;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.OdiLanguageElement;
import oracle.odi.domain.topology.language.OdiSubLanguage;
import oracle.odi.domain.util.Assert;

import org.springframework.util.StringUtils;

/**
 * <p>This class defines a type of technology supported by Oracle Data Integrator,
 * such as a database, a JMS message server, etc.
 * <p>The definition of this technology includes information on the SQL capabilities
 * and naming conventions used when accessing the data sources of this technology,
 * for example regarding the aliasing of columns and tables.</p>
 * <p>This class also acts as the container for data types that can be defined
 * for this technology (see {@link #getDataTypes})</p>
 *
 * @see OdiDataType
 */
public class OdiTechnology extends AbstractOdiEntity implements ITechnology, IMasterOdiEntity, IExportable, IImportRoot, IFlexFieldUser {

    // Channel used to access the data servers of a technology;
    // not all technologies are accessed through JDBC.
    public static enum ExecutionChannel { JDBC, OS, ODI, JMS_QUEUE, JMS_TOPIC, XML_QUEUE, XML_TOPIC, CONNECTOR, BSF, AXIS2, JAXWS};
    public static final int NAME_MAX_LENGTH = 35;
    public static final int INTERNAL_NAME_MAX_LENGTH = 35;

    public static final int UNIQUE_TAG_CHARACTER_ENCODING_MAX_LENGTH = 35;

    /**
     * Defines the types of join supported SQL statements for the technology.
     */
    public static enum SqlJoinCapability { NONE, ORDERED, NOT_ORDERED, ORDERED_NOT_ORDERED, MIXED, ORDERED_SUBSELECT, ORDERED_SUBSELECT_NOT_ORDERED };

    public static enum PartitionCapability { NONE, PARTITION, SUB_PARTITION };

    public static enum OuterJoinNotationLocation { AFTER_COLUMN_FILTER, BEFORE_COLUMN_FILTER, AFTER_COLUMN, BEFORE_COLUMN };

    // How the technology supports constant sources.
    public static enum ConstantSourceType { UNSUPPORTED, SPECIAL_SOURCE_SYNTAX, NO_SOURCE_SYNTAX }

    private Number technologyId;
    private String name;
    private String internalName;
    private ExecutionChannel executionChannel = ExecutionChannel.JDBC;
    /**
     * This collection is owned by this technology: adding a server sets its technology, and
     * callers only ever get a read-only view.
     */
    private Collection<OdiDataServer> dataServers = new ArrayList<OdiDataServer>();
    private boolean sqlSelectCapable = true;
    private boolean sqlWhereCapable = false;

    // SQL join capabilities of the technology
    private boolean supportsOrderedJoin = false;
    private boolean supportsNonOrderedJoin = false;
    private boolean supportsMixedJoin = false;
    private boolean supportsNestedJoinSubselect = false;

    private boolean fileTechnology = false;

    private boolean instanceServerSupported = false;
    private boolean catalogSupported = false;
    private boolean schemaSupported = false;

    private String localObjectMask;
    private String remoteObjectMask;
    private String columnAliasSeparator;
    private String tableAliasSeparator;
    private String serverDateFunction;
    private String stringDataTypeMask;
    private String dateDataTypeMask;
    private String numericDataTypeMask;
    private String longVarBinaryDataTypeMask;
    private String ddlNullKeyword;

    private String joinFullKeyword;
    private String joinCrossKeyword;
    private String joinLeftOuterKeyword;
    private String joinRightOuterKeyword;
    private String joinOuterKeyword;
    private boolean joinOuterLocationOnOuterSide;
    private OuterJoinNotationLocation joinOuterNotationLocation;
    private String joinNaturalKeyword;
    private String joinInnerKeyword;



    /**
     * These defaults apply until the values are loaded from the repository. No setter is shown for
     * them.
     */
    private int maxTableNameLength = 30;
    private int maxColumnNameLength = 30;
    private Collection<OdiDataType> dataTypes = new ArrayList<OdiDataType>();
    private Collection<OdiIndexType> indexTypes = new ArrayList<OdiIndexType>();
    private Collection<OdiLogicalSchema> logicalSchemas = new ArrayList<OdiLogicalSchema>();
    private String setOperatorList;
    private PartitionCapability partitionCapability = PartitionCapability.NONE;
    private String partitionMask;
    private String subPartitionMask;
    private boolean derivedTablesSupported;
    private boolean lookupSelectSupported;
    private boolean setOperatorSupported;
    private boolean winFunctionSupported;
    private boolean distinctSupported;

    private String catalogTerminology;
    private String schemaNameTerminology;
    private String serverNameTerminology;

    private String localSequenceMask;
    private String localSequenceCurrMask;
    private String remoteSequenceMask;
    private String remoteSequenceCurrMask;
    private boolean nativeSequencesSupported;
    private String currentDateSQL;
    private boolean joinInFromClause;
    private boolean joinBracketsSupported;

    private boolean logical;
    private boolean physical;

    private ConstantSourceType constSrcType;
    private String constSrcTableName = null;

    // maximum length
    public static final int ERROR_TABLE_PREFIX_MAX_LENGTH = 35;
    public static final int TEMPORARY_INDEX_PREFIX_MAX_LENGTH = 25;
    public static final int INTEGRATION_TABLE_PREFIX_MAX_LENGTH = 35;
    public static final int LOADING_TABLE_PREFIX_MAX_LENGTH = 35;
    public static final int JOURNAL_TABLE_PREFIX_MAX_LENGTH = 35;
    public static final int JOURNAL_TRIGGER_PREFIX_MAX_LENGTH = 35;
    public static final int JOURNAL_VIEW_PREFIX_MAX_LENGTH = 35;

    // default value
    /**
     * Default journal trigger prefix.<br>This constant defines the prefix to be used
     * for triggers created to populate the journalized tables.
     */
    public static final String DEFAULT_JOURNAL_TRIGGER_PREFIX = "T$"; //$NON-NLS-1$

    /**
     * Default journal view prefix.<br>This constant defines the prefix to be used
     * for the journalized view that joins the journalized table to the journal.
     */
    public static final String DEFAULT_JOURNAL_VIEW_PREFIX = "JV$"; //$NON-NLS-1$

    /**
     * Default journal table prefix.<br>This constant defines the prefix to be used
     * for names of the journal tables.
     */
    public static final String DEFAULT_JOURNAL_TABLE_PREFIX = "J$"; //$NON-NLS-1$

    /**
     * Default loading table prefix.<br>This constant defines the prefix to be used
     * for names of the loading tables.
     */
    public static final String DEFAULT_LOADING_TABLE_PREFIX = "C$_"; //$NON-NLS-1$

    /**
     * Default integration table prefix.<br>This constant defines the prefix to be used
     * for names of the integration tables.
     */
    public static final String DEFAULT_INTEGRATION_TABLE_PREFIX = "I$_"; //$NON-NLS-1$

    /**
     * Default error table prefix.<br>This constant defines the prefix to be used
     * for names of the error tables.
     */
    public static final String DEFAULT_ERROR_TABLE_PREFIX = "E$_";

    /**
     * Default temporary index prefix.<br>This constant defines the prefix to be used
     * for the names of the indexes created on temporary tables.
     */
    public static final String DEFAULT_TEMPORARY_INDEX_PREFIX = "IX$_";


    private String errorTablePrefix = DEFAULT_ERROR_TABLE_PREFIX;
    private String temporaryIndexPrefix = DEFAULT_TEMPORARY_INDEX_PREFIX;
    private String integrationTablePrefix = DEFAULT_INTEGRATION_TABLE_PREFIX;
    private String loadingTablePrefix = DEFAULT_LOADING_TABLE_PREFIX;
    private String journalTablePrefix = DEFAULT_JOURNAL_TABLE_PREFIX;
    private String journalViewPrefix = DEFAULT_JOURNAL_VIEW_PREFIX;
    private String journalTriggerPrefix = DEFAULT_JOURNAL_TRIGGER_PREFIX;
    private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();
    private Collection<OdiLanguageImpl> implementedLanguages = new ArrayList<OdiLanguageImpl>();

    private String uniqueTagCharacterEncoding;

    /**
     * The manager reads the live overridden-value collection of this technology, and names this
     * technology as its only user technology.
     */
    private FlexFieldValueManager flexFieldValueManager = new MasterFlexFieldValueManager(this) {
        @Override
        protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() {
            return overridenFlexFieldValues;
        }

        @Override
        protected Collection<OdiTechnology> getUserTechnologies() {
            // Return a one-element Collection on this Technology.
            return Arrays.asList(OdiTechnology.this);
        }
    };

    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------

    private OdiTechnology() {
        super();
    };

    /**
     * Creates a new OdiTechnology object with the given names.
     *
     * @param pName name of the technology
     * @param pInternalName internal name of the technology
     */
    protected OdiTechnology(String pName, String pInternalName) {
        setName(pName);
        setInternalName(pInternalName);
    }

    /**
     * Returns the channel through which this technology is accessed.
     * @return a ExecutionChannel value indicating the type of channel to use when accessing a data server of this technology.
     */
    public ExecutionChannel getExecutionChannel() {
        return executionChannel;
    }

    @Override
    public Serializable getInternalId() {
        return getTechnologyId();
    }

    public String getInternalName() {
        return internalName;
    }

    protected void setInternalName(String pInternalName) {
        // hasText rejects whitespace-only internal names. setName below only uses hasLength, so a
        // name of spaces is accepted.
        Assert.hasText(pInternalName, "pInternalName"); //$NON-NLS-1$
        // The comparison is strict, so at most 34 characters are accepted, one fewer than
        // INTERNAL_NAME_MAX_LENGTH.
        Assert.isTrue(pInternalName.length() < INTERNAL_NAME_MAX_LENGTH,Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,"pInternalName", INTERNAL_NAME_MAX_LENGTH); //$NON-NLS-1$
        internalName = pInternalName;
    }

    public String getName() {
        return name;
    }

    protected void setName(String pName) {
        Assert.hasLength(pName, "pName"); //$NON-NLS-1$
        // The comparison is strict, so at most 34 characters are accepted.
        Assert.isTrue(pName.length() < NAME_MAX_LENGTH,Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,"pName", NAME_MAX_LENGTH); //$NON-NLS-1$
        name = pName;
    }
    /**
     * Returns the technology ID.
     * @return the technology ID.
     */
    public Number getTechnologyId() {
        return technologyId;
    }

    /**
     * Returns the data servers defined for this technology
     *
     * @return data servers for this technology
     */
    public Collection<OdiDataServer> getDataServers() {
        return Collections.unmodifiableCollection(dataServers);
    }

    /**
     * Add this server to the technology
     *
     * @param pDataServer data server to add to this technology
     */
    protected void addDataServer(OdiDataServer pDataServer) {
        Assert.notNull(pDataServer, "pDataServer"); //$NON-NLS-1$
        // A server that already has an owner, including this technology, is rejected. The same
        // server therefore cannot be added twice.
        Assert.isTrue(pDataServer.getTechnology()==null, Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS,"pDataServer", "OdiTechnology"); //$NON-NLS-1$ //$NON-NLS-2$
        // The back-reference is set before the server joins the collection, so the ownership check
        // above sees it on any later add.
        pDataServer.setTechnology(this);
        dataServers.add(pDataServer);
    }
 
    /**
     * Removes the specified data server from this technology
     *
     * @param pDataServer data server to delete.
     */
    public void removeDataServer(OdiDataServer pDataServer) {
        Assert.notNull(pDataServer, "pDataServer"); //$NON-NLS-1$
        // The technology is compared with equals, not identity. The server's technology reference
        // is left unchanged after removal.
        Assert.isTrue((pDataServer.getTechnology() != null) && (pDataServer.getTechnology().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,"pDataServer", "OdiTechnology"); //$NON-NLS-1$ //$NON-NLS-2$
        dataServers.remove(pDataServer);
    }

    /**
     * Returns the child logical schemas of this technology
     *
     * @return logical schemas of this technology
     */
    public Collection<OdiLogicalSchema> getLogicalSchemas() {
        return Collections.unmodifiableCollection(logicalSchemas);
    }
    
    /**
     * Add this logical schema to the technology
     *
     * @param pLogicalSchema logical schema to add to this technology
     */
    protected void addLogicalSchema(OdiLogicalSchema pLogicalSchema) {
        Assert.notNull(pLogicalSchema, "pLogicalSchema"); //$NON-NLS-1$
        // The same rule as for data servers: a schema must be unowned before it is attached.
        Assert.isNull(pLogicalSchema.getTechnology(), Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS,"pLogicalSchema", "OdiTechnology"); //$NON-NLS-1$ //$NON-NLS-2$
        pLogicalSchema.setTechnology(this);
        logicalSchemas.add(pLogicalSchema);
    }
 
    /**
     * Removes the specified logical schema from this technology
     *
     * @param pLogicalSchema logical schema to delete.
     */
    public void removeLogicalSchema(OdiLogicalSchema pLogicalSchema) {
        Assert.notNull(pLogicalSchema, "pLogicalSchema"); //$NON-NLS-1$
        Assert.isTrue((pLogicalSchema.getTechnology() != null) && (pLogicalSchema.getTechnology().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,"pLogicalSchema", "OdiTechnology"); //$NON-NLS-1$ //$NON-NLS-2$
        // The schema keeps its technology reference after it is removed from the collection.
        logicalSchemas.remove(pLogicalSchema);
    }
    

    /**
     * Returns the character to be used to separate
     * a column name from its alias when a column is aliased
     * <p>
     * For example to alias the column <i>UNIT_PRICE</i> to <i>UP</i>
     * one can write <i>UNIT_PRICE AS UP</i> the alias separator
     * in this case would "AS" preceded and followed by a space.
     * @see #getTableAliasSeparator
     * @return string to use as the (column) alias separator
     */
    public String getColumnAliasSeparator() {
        return columnAliasSeparator;
    }

    /**
     * Gets the mask to use for date data types on the current technology.
     *
     * @return the date data type mask.
     */
    public String getDateDataTypeMask() {
        return dateDataTypeMask;
    }

    /**
     * Returns the keyword to use when declaring a column as being nullable.
     *
     * @return keyword used for null columns
     */
    public String getDdlNullKeyword() {
        return ddlNullKeyword;
    }

    /**
     * Indicates if the current technology is a file technology.
     * <p>
     * This means that objects of this technology would be files accessed through read and write
     * operations, as opposed to JDBC allowing SQL access.
     *
     * @see #getExecutionChannel
     *
     * @return <i>true</i> if this is a file technology, <i>false</i> otherwise.
     */
    public boolean isFileTechnology() {
        return fileTechnology;
    }

    /**
     * Gets the mask to use for local objects in this technology.<br>
     * This mask is used to determine the name of a local object from a fully qualified name.
     * <p>
     * For example a local object name for a table would have the catalog and schema names
     * removed from its fully qualified name.
     *
     * @return the mask for local objects
     */
    public String getLocalObjectMask() {
        return localObjectMask;
    }

    /**
     * Gets the datatype mask for data of type LONGVARBINARY in this technology.
     *
     * @return the LONGVARBINARY data type mask
     */
    public String getLongVarBinaryDataTypeMask() {
        return longVarBinaryDataTypeMask;
    }

    /**
     * Returns the max length of a column name in this technology.
     *
     * @return max length of a column name
     */
    public int getMaxColumnNameLength() {
        return maxColumnNameLength;
    }
    /**
     * Returns the max length of a table name in this technology.
     *
     * @return max length of a table name
     */
    public int getMaxTableNameLength() {
        return maxTableNameLength;
    }

    /**
     * Gets the mask to use for numeric data types on the current technology.
     * @return the numeric data type mask.
     */
    public String getNumericDataTypeMask() {
        return numericDataTypeMask;
    }

    /**
     * Returns the mask to use for remote (distant) objects in this technology.
     * <p>
     * The mask builds the name of a remote object, for example with a formatting
     * rule like '#REMOTE_SERVER.#CATALOG.#SCHEMA.#TABLE#SUFFIX'.
     * </p>
     * @return the default mask for remote objects.
     */
    public String getRemoteObjectMask() {
        return remoteObjectMask;
    }

    /**
     * Gets the syntax used by this technology to access the current server date.
     * @return the query to use to access the current server date.
     */
    public String getServerDateFunction() {
        return serverDateFunction;
    }

    /**
     * Returns the SQL join capabilities of this technology, derived from the
     * ordered, non-ordered, mixed and nested subselect join flags.
     *
     * @return technology's SQL join capability.
     * @throws DomainRuntimeException if the flags form no known combination.
     */
    @Deprecated
    public SqlJoinCapability getSqlJoinCapability() {
        SqlJoinCapability capability;

        // Each branch tests all four flags, so only the seven exact combinations written out here
        // map to an enum value. For example, mixed=true with ordered=false, or nested subselect
        // combined with mixed, falls through to the exception.
        if (supportsOrderedJoin && (!supportsNonOrderedJoin) && (!supportsMixedJoin)
                && (!supportsNestedJoinSubselect)) {
            capability = SqlJoinCapability.ORDERED;
        } else if ((!supportsOrderedJoin) && supportsNonOrderedJoin && (!supportsMixedJoin)
                && (!supportsNestedJoinSubselect)) {
            capability = SqlJoinCapability.NOT_ORDERED;
        } else if (supportsOrderedJoin && supportsNonOrderedJoin && (!supportsMixedJoin)
                && (!supportsNestedJoinSubselect)) {
            capability = SqlJoinCapability.ORDERED_NOT_ORDERED;
        } else if (supportsOrderedJoin && supportsNonOrderedJoin && supportsMixedJoin
                && (!supportsNestedJoinSubselect)) {
            capability = SqlJoinCapability.MIXED;
        } else if (supportsOrderedJoin && (!supportsNonOrderedJoin) && (!supportsMixedJoin)
                && supportsNestedJoinSubselect) {
            capability = SqlJoinCapability.ORDERED_SUBSELECT;
        } else if (supportsOrderedJoin && supportsNonOrderedJoin && (!supportsMixedJoin)
                && supportsNestedJoinSubselect) {
            capability = SqlJoinCapability.ORDERED_SUBSELECT_NOT_ORDERED;
        } else if ((!supportsOrderedJoin) && (!supportsNonOrderedJoin) && (!supportsMixedJoin)
                && (!supportsNestedJoinSubselect)) {
            capability = SqlJoinCapability.NONE;
        } else {
            // This is reached only when the flags were set one by one into a combination the enum
            // cannot express. The setter below never produces such a combination.
            throw new DomainRuntimeException(Messages.ERR_INVALID_SQL_JOIN_PARAM_COMBINATION, getName());
        }

        return capability;
    }

    @Deprecated
    public void setSqlJoinCapability(SqlJoinCapability pSqlJoinCapability) {
        if (pSqlJoinCapability == SqlJoinCapability.NONE) {
            setSupportsOrderedJoin(false);
            setSupportsNonOrderedJoin(false);
            setSupportsMixedJoin(false);
            setSupportsNestedJoinSubselect(false);
        } else if (pSqlJoinCapability == SqlJoinCapability.ORDERED) {
            setSupportsOrderedJoin(true);
            setSupportsNonOrderedJoin(false); 
            setSupportsMixedJoin(false);
            setSupportsNestedJoinSubselect(false);
        } else if (pSqlJoinCapability == SqlJoinCapability.NOT_ORDERED) {
            setSupportsOrderedJoin(false);
            setSupportsNonOrderedJoin(true);
            setSupportsMixedJoin(false);
            setSupportsNestedJoinSubselect(false);
        } else if (pSqlJoinCapability == SqlJoinCapability.ORDERED_NOT_ORDERED) {
            setSupportsOrderedJoin(true);
            setSupportsNonOrderedJoin(true);
            setSupportsMixedJoin(false);
            setSupportsNestedJoinSubselect(false);            
        } else if (pSqlJoinCapability == SqlJoinCapability.MIXED) {
            setSupportsOrderedJoin(true);
            setSupportsNonOrderedJoin(true);
            setSupportsMixedJoin(true);
            setSupportsNestedJoinSubselect(false);
        } else if (pSqlJoinCapability == SqlJoinCapability.ORDERED_SUBSELECT) {
            setSupportsOrderedJoin(true);
            setSupportsNonOrderedJoin(false);
            setSupportsMixedJoin(false);
            setSupportsNestedJoinSubselect(true);
        } else if (pSqlJoinCapability == SqlJoinCapability.ORDERED_SUBSELECT_NOT_ORDERED) {
            setSupportsOrderedJoin(true);
            setSupportsNonOrderedJoin(true);
            setSupportsMixedJoin(false);
            setSupportsNestedJoinSubselect(true);
        }
    }

    /**
     * Indicates if this technology is capable of executing
     * table selects in SQL.
     *
     * @return <i>true</i> if this technology allows SQL access
     */
    public boolean isSqlSelectCapable() {
        return sqlSelectCapable;
    }

    public void setSqlSelectCapable(boolean pSqlSelectCapable) {
        sqlSelectCapable = pSqlSelectCapable;
    }

    /**
     * Indicates if this technology supports SQL WHERE clauses.
     *
     * @return <i>true</i> if SQL WHERE clauses are possible in this technology
     */
    public boolean isSqlWhereCapable() {
        return sqlWhereCapable;
    }

    public void setSqlWhereCapable(boolean pSqlWhereCapable) {
        sqlWhereCapable = pSqlWhereCapable;
    }
   
   
    /**
     * Indicates if the technology supports joins
     * by internal order.
     *  
     * @return isSupportsOrderedJoin
     */
    public boolean isSupportsOrderedJoin() {
        return supportsOrderedJoin;
    }

    public void setSupportsOrderedJoin(boolean supportsOrderedJoin) {
        this.supportsOrderedJoin = supportsOrderedJoin;
    }

    /**
     * Indicates if unordered join is supported
     * @return isSupportsNonOrderedJoin
     */
    public boolean isSupportsNonOrderedJoin() {
        return supportsNonOrderedJoin;
    }

    public void setSupportsNonOrderedJoin(boolean supportsNonOrderedJoin) {
        this.supportsNonOrderedJoin = supportsNonOrderedJoin;
    }

    /**
     * Indicates if mixed joins are supported. 
     * 
     * @return isSupportsMixedJoin
     */
    public boolean isSupportsMixedJoin() {
        return supportsMixedJoin;
    }

    public void setSupportsMixedJoin(boolean supportsMixedJoin) {
        this.supportsMixedJoin = supportsMixedJoin;
    }

    /**
     * Indicates if nested join subselects are supported.
     * 
     * @return isSupportsNestedJoinSubselect
     */
    public boolean isSupportsNestedJoinSubselect() {
        return supportsNestedJoinSubselect;
    }

    public void setSupportsNestedJoinSubselect(boolean supportsNestedJoinSubselect) {
        this.supportsNestedJoinSubselect = supportsNestedJoinSubselect;
    }

    /**
    * Returns the string data type mask used in this technology.
    * @return a String containing the data type mask
    */
    public String getStringDataTypeMask() {
        return stringDataTypeMask;
    }

    /**
     * Gets the string to use as an alias separator for tables in this technology.<br>
     * Aliases define alternate names for tables declared in FROM clauses in SQL statements.
     * <p>
     * For example, on a table named <i>CLIENT_TABLE</i> with the alias <i>CLI</i>, the
     * alias separator could be "AS" surrounded by spaces, giving the expression
     * <i>CLIENT_TABLE AS CLI</i>.
     * @see #getColumnAliasSeparator
     * @return string used for table aliases
     */
    public String getTableAliasSeparator() {
        return tableAliasSeparator;
    }

    /**
     * Indicates if this technology supports defining catalogs.
     * @see #isSchemaSupported
     * @return <i>true</i> if catalogs are supported
     */
    public boolean isCatalogSupported() {
        return catalogSupported;
    }

    /**
     * Indicates if this technology supports the concept of instance server.<br>
     *
     * @return <i>true</i> if instance servers are supported
     */
    public boolean isInstanceServerSupported() {
        return instanceServerSupported;
    }

    public void setInstanceServerSupported(boolean pInstanceServerSupported) {
        instanceServerSupported = pInstanceServerSupported;
    }

    /**
     * Indicates if this technology supports defining schemas.
     * @see #isCatalogSupported
     * @return <i>true</i> if schemas are supported
     */
    public boolean isSchemaSupported() {
        return schemaSupported;
    }

    /**
     * Returns all the data types defined for this technology.
     *
     * @see OdiDataType
     * @see #getDataType
     * @return all data types defined for this technology.
     */
    public Collection<OdiDataType> getDataTypes() {
        return Collections.unmodifiableCollection(dataTypes);
    }

    /**
     * Adds a data type to this technology.
     *
     * @param pDt the data type to add
     */
    public void addDataType(OdiDataType pDt) {
        // A data type that already belongs to a technology, including this one, cannot be moved.
        // It must be removed first, which resets its technology to null.
        if(pDt.getTechnology() != null) {
            throw new DomainRuntimeException(Messages.ERR_TOPOLOGY_CANNOT_REASSIGN_A_DATA_TYPE);
        }

        dataTypes.add(pDt);
        pDt.setTechnology(this);
    }

    /**
     * Removes a data type from this technology.
     *
     * @param pDt the data type to remove
     * @see OdiDataType
     */
    public void removeDataType(OdiDataType pDt) {
        // The back-reference is cleared only if the type was actually in this technology's
        // collection.
        if(dataTypes.remove(pDt)) {
            pDt.setTechnology(null);
        }
    }

    /**
     * Returns a data type defined for this technology.
     *
     * @param pDataTypeCode internal code of the data type to look for.
     * @return the data type matching the code or <i>null</i> if no data type was found.
     * @see #getDataTypes
     */
    public OdiDataType getDataType(String pDataTypeCode) {
        Iterator<OdiDataType> iter = getDataTypes().iterator();
        while( iter.hasNext() ) {
            OdiDataType aDataType = iter.next();
            // This calls equals on the stored code, so a data type with a null code throws. A null
            // argument simply matches nothing.
            if (aDataType.getCode().equals(pDataTypeCode)) {
                return aDataType;
            }
        }
        return null;
    }

    public PartitionCapability getPartitionCapability() {
        return partitionCapability;
    }

    public String getPartitionMask() {
        return partitionMask;
    }

    public String getSubPartitionMask() {
        return subPartitionMask;
    }

    /**
     * Indicates if the specified type of objects can be imported into this technology
     *
     * @param pChildClass class of the entity that we want to import
     * @return <i>true</i> if the given class can be imported.
     */
    public boolean supportsImport(Class<IOdiEntity> pChildClass) {
        // Only data servers can be imported under a technology; any other class returns false.
        Assert.notNull(pChildClass, "pChildClass"); //$NON-NLS-1$
        return ( pChildClass.equals(OdiDataServer.class) );
    }
    
    /**
     * Returns the list of set operators supported on this technology.
     *
     * @return list of set operators.
     */
    public List<String> getSetOperatorList() {
        // The stored value is a comma-joined string. Tokens are trimmed and blank ones are
        // dropped, so " UNION, ,MINUS " gives [UNION, MINUS]. A null value gives an empty list.
        List<String> res = new ArrayList<String>();
        if (setOperatorList != null) {
            StringTokenizer tok = new StringTokenizer(setOperatorList,",",false); //$NON-NLS-1$
            while (tok.hasMoreTokens()) {
                String trimmed = tok.nextToken().trim(); 
                if (trimmed.length() > 0) {
                  res.add(trimmed); 
                }
            }
        }
        return res;
    }

    /** Returns the list of aggregate functions supported on this technology.
     * Implementation should consult the OdiSubLanguage with the name of Aggregation
     * It should never throw an exception.
     * @return List of aggregate function names
     */
    public List<String> getAggregateFunctionList() {
        List<OdiLanguageElement> aggregateElems = findSubLanguageElements("Aggregation");
        List<String> result = new ArrayList<String>();
        for (OdiLanguageElement elem : aggregateElems) {
            result.add(elem.getName());
        }
        return result;
    }

    /**
     * Returns the set of keywords for this technology.
     * Implementation should consult the OdiSubLanguage with the name of Keywords
     * It should never throw an exception.
     * @return List of keyword names
     */
    public List<String> getKeywordsList() {
        List<OdiLanguageElement> keywordsElems = findSubLanguageElements("Keywords");
        List<String> result = new ArrayList<String>();
        for (OdiLanguageElement elem : keywordsElems) {
            result.add(elem.getName());
        }
        return result;
    }
    
    public List<ILanguageElement> getLanguageElements(String subLanguageName) {
        List<OdiLanguageElement> elems = findSubLanguageElements(subLanguageName);
        List<ILanguageElement> result = new ArrayList<ILanguageElement>();
        for (OdiLanguageElement elem : elems) {
            result.add(elem);
        }
        return result;
    }
    
    
    /** Method to return all the language elements
     * @return List of ILanguageElement
     */
    public List<ILanguageElement> getAllLanguageElements() {
        List<OdiLanguage> langs = getLanguages();
        List<ILanguageElement> result = new ArrayList<ILanguageElement>();
        for (OdiLanguage lang : langs) {
            Collection<OdiSubLanguage> subLangs = lang.getSubLanguages();
            for (OdiSubLanguage subLang : subLangs) {
                result.addAll(subLang.getLanguageElementsForTechnology(this));
            }
        }
        return result;
    }
    
    /** Finds the implementation of the given language element in the implemented languages
     * of this technology.
     * @param element the language element to look for.
     * @return the implementation for this technology, or <i>null</i> if none is found.
     */
    public ILanguageElementImpl findLanguageElementImpl(ILanguageElement element) {
        // A null element returns null rather than throwing.
        if (element == null) {
            return null;
        }
        Collection<? extends ILanguage> langImpls = getImplementedLanguages();
        
        for (ILanguage langImpl : langImpls) {
            // This cast relies on getImplementedLanguages returning only OdiLanguageImpl
            // instances.
            OdiLanguageImpl odiLangImpl = (OdiLanguageImpl) langImpl;
            Collection<? extends ILanguageElementImpl> langElemImpls = odiLangImpl.getImplementedElements();
            for (ILanguageElementImpl langElemImpl : langElemImpls) {
               if (element.equals(langElemImpl.getLanguageElement())) {
                   return langElemImpl;                   
               }
            }
        }
        return null;
    }
    
    /** Returns the languages overridden by the implemented languages of this technology.
     * 
     * @return list of languages
     */
    protected List<OdiLanguage> getLanguages() {
        Collection<OdiLanguageImpl> languageImpls = getImplementedLanguages();
        List<OdiLanguage> result = new ArrayList<OdiLanguage>();
        for (OdiLanguageImpl langImpl : languageImpls) {
            OdiLanguage lang = langImpl.getOverriddenLanguage();
            result.add(lang);
        }
        return result;
    }
    
    protected List<OdiSubLanguage> getAllSubLanguages() {
        Collection<OdiLanguageImpl> languageImpls = getImplementedLanguages();
        List<OdiSubLanguage> allSubLangs = new ArrayList<OdiSubLanguage>();
        for (OdiLanguageImpl langImpl : languageImpls) {
            OdiLanguage lang = langImpl.getOverriddenLanguage();
            Collection<OdiSubLanguage> subLangs = lang.getSubLanguages();
            for (OdiSubLanguage subLang : subLangs) {
                allSubLangs.add(subLang);
            }
        }
        return allSubLangs;
    }
    
    /** Protected method to find the correct sublanguage
     * @param subLanguageName - part of the name of the sublanguages to look for in the default language impl.
     * @return - SubLanguageElements for this technology. If we don't find any elements then, we
     * at least do not throw an exception and return an empty list.
     */
    protected List<OdiLanguageElement> findSubLanguageElements(String subLanguageName) {
        // Only the default language implementation is searched. When there is exactly one
        // implementation it counts as the default even if it is not flagged. With several
        // implementations and none flagged, the result is empty, unlike getDefaultLanguageImpl,
        // which falls back to the first one.
        Collection<OdiLanguageImpl> languageImpls = getImplementedLanguages();
        Collection<OdiSubLanguage> allSubLangs = new ArrayList<OdiSubLanguage>();
        List<OdiLanguageElement> result = new ArrayList<OdiLanguageElement>();
        for (OdiLanguageImpl langImpl : languageImpls) {
            // default impl.
            boolean default_flag = langImpl.isDefault();
            if (default_flag || languageImpls.size() == 1) {
                OdiLanguage lang = langImpl.getOverriddenLanguage();
                Collection<OdiSubLanguage> subLangs = lang.getSubLanguages();
                for (OdiSubLanguage subLang : subLangs) {
                    // The match is a substring match and is case-sensitive. For example,
                    // "Keywords" also matches a sublanguage named "SQL Keywords", and all matching
                    // sublanguages are merged.
                    if (subLang.getName().indexOf(subLanguageName) >= 0) {
                        allSubLangs.add(subLang);
                    }
                }
            }
        }
        // now create the Language Elements here.
        for (OdiSubLanguage subLang : allSubLangs) {
           result.addAll(subLang.getLanguageElements());
        }
        return result;
    }
    
    /**
     * Sets the list of set operators supported on this technology.
     * @see #getSetOperatorList
     * @param pOperatorLst list of operators to set.
     */
    public void setSetOperatorList(List<String> pOperatorLst) {
        // Null and blank entries are skipped, so no empty tokens are stored. The entries are not
        // trimmed here; the getter trims them. A null or empty list stores "", not null.
        StringBuffer sb = new StringBuffer();
        
        if (pOperatorLst != null) {
            boolean	first = true;
            for (String string : pOperatorLst) {
                if (StringUtils.hasText(string)) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(","); //$NON-NLS-1$
                    }
                    sb.append(string);
                }
            }
        }
        setOperatorList = sb.toString();
    }

    /**
     * Returns the keyword used to code a CROSS join
     * @return keyword used for CROSS
     */
    public String getJoinCrossKeyword() {
        return joinCrossKeyword;
    }

    public boolean isCrossCapable() {
        return isSupportsJoin() && joinCrossKeyword != null;
    }

    public void setJoinCrossKeyword(String pJoinCrossKeyword) {
        this.joinCrossKeyword = pJoinCrossKeyword;
    }

    /**
     * Returns the keyword used to code a FULL join
     * @see #isFullJoinCapable
     * @return keyword used for FULL join
     */
    public String getJoinFullKeyword() {
        return joinFullKeyword;
    }

    public boolean isFullJoinCapable() {
        return isSupportsJoin() && joinFullKeyword != null;
    }

    public void setJoinFullKeyword(String pJoinFullKeyword) {
        this.joinFullKeyword = pJoinFullKeyword;
    }

    /**
     * Returns the keyword used to code a LEFT Outer join
     * @return keyword used for LEFT join
     */
    public String getJoinLeftOuterKeyword() {
        return joinLeftOuterKeyword;
    }

    /** Returns true if a keyword for the Left Outer Join is defined.
     */
    public boolean isLeftOuterJoinCapable() {
        // Unlike the cross, full, outer, natural and inner checks, this one ignores the join
        // flags. A keyword alone is enough, even when no join type is supported.
        return (joinLeftOuterKeyword != null);
    }

    public void setJoinLeftOuterKeyword(String pJoinLeftOuterKeyword) {
        this.joinLeftOuterKeyword = pJoinLeftOuterKeyword;
    }

    
    /**
     * Returns the keyword used to code an OUTER join.
     * This is the default keyword used to code an object's location corresponding to an outer join in 
     * SQL statements such as : 'ORA_WORKD_TAB_COD_REG0.REGION_ID = ORA_WORLD_TAB_COD_ITM0.REGION_ID(*)'
     * The '(*)' expresses here the type or join.
     * @see #isOuterJoinCapable
     * @see #isJoinOuterLocationOnOuterSide
     * @see #isJoinOuterClauseAfterColumn
     * @return keyword used for OUTER join
     */
    public String getJoinOuterKeyword() {
        return joinOuterKeyword;
    }

    
    public boolean isOuterJoinCapable() {
        return isSupportsJoin() && joinOuterKeyword != null;
    }
    
    
    public void setJoinOuterKeyword(String pJoinOuterKeyword) {
        this.joinOuterKeyword = pJoinOuterKeyword;
    }

    
	/**
	 * Sets if the keyword which defines an object ("table") to be used for performing an outer join
	 * should be placed at the side of the outer side ("LEFT", "RIGHT") or at the side of the preserved rows ("FULL") .
	 * @see #isJoinOuterLocationOnOuterSide
	 * @see #getJoinOuterKeyword
	 * @see #isOuterJoinCapable
	 * @see #setJoinOuterNotationLocation
	 * @param pJoinOuterLocationOnOuterSide
	 */
	public void setJoinOuterLocationOnOuterSide(boolean pJoinOuterLocationOnOuterSide) {
		this.joinOuterLocationOnOuterSide = pJoinOuterLocationOnOuterSide;
	}
	
	
	/**
     * Returns if the keyword which defines an object ("table") to be used for performing an outer join
     * is on the outer side ("LEFT", "RIGHT") or on the preserved rows ("FULL")
     * 
     * @see #setJoinOuterLocationOnOuterSide
     * @see #setJoinOuterNotationLocation
     * @see #getJoinOuterKeyword
     * @see #isOuterJoinCapable
     * @return The side on which the keyword must be appearing in the join SQL format.
     */
	public boolean isJoinOuterLocationOnOuterSide(){
		return joinOuterLocationOnOuterSide;		
	}
	
	
    /**
     * Sets if the keyword specified for outer join notation in the SQL of this technology
     * appear after the column specification in the WHERE clause or before.
     * @see #isJoinOuterClauseAfterColumn
     * @see #setJoinOuterNotationLocation
     * @param pJoinOuterClauseAfterColumn
     */
    public void setJoinOuterClauseAfterColumn(boolean pJoinOuterClauseAfterColumn) {

        // Only the two plain locations can be set here. The FILTER variants need
        // setJoinOuterNotationLocation.
        if (pJoinOuterClauseAfterColumn == true) {
            joinOuterNotationLocation = OuterJoinNotationLocation.AFTER_COLUMN;
        } else {
            joinOuterNotationLocation = OuterJoinNotationLocation.BEFORE_COLUMN;
        }
    }
    

    /**
     * Returns if the keyword specified for outer join notation in the SQL of this technology
     * appear after the column specification in the WHERE clause or before.
     * @see #setJoinOuterNotationLocation
     * @see #setJoinOuterClauseAfterColumn
     */
    public boolean isJoinOuterClauseAfterColumn() {
        boolean result;
        // The FILTER variants count as "after" too. Since AFTER_COLUMN_FILTER also reads as true,
        // a round trip through setJoinOuterClauseAfterColumn turns it into plain AFTER_COLUMN. A
        // null location reads as false.
        result = (joinOuterNotationLocation==OuterJoinNotationLocation.AFTER_COLUMN || joinOuterNotationLocation==OuterJoinNotationLocation.AFTER_COLUMN_FILTER);
    
    	return result;
    }
    
    
	/**
	 * Sets the type of location of the join tag.
	 * @see #getJoinOuterNotationLocation
	 * @see #setJoinOuterClauseAfterColumn
	 * @see #isJoinOuterClauseAfterColumn
	 * @param pJoinOuterNotationLocation
	 */
	public void setJoinOuterNotationLocation(OuterJoinNotationLocation pJoinOuterNotationLocation) {
		this.joinOuterNotationLocation = pJoinOuterNotationLocation;
	}
    

	/**
	 * Returns the type of location of the join tag.
	 * @see #setJoinOuterNotationLocation
	 * @see #setJoinOuterClauseAfterColumn
	 * @see #isJoinOuterClauseAfterColumn
	 * @return the location of the outer join notation
	 */
	public OuterJoinNotationLocation getJoinOuterNotationLocation() {
		return this.joinOuterNotationLocation;
	}
    
    
    public void setJoinNaturalKeyword(String pJoinNaturalKeyword) {
        this.joinNaturalKeyword = pJoinNaturalKeyword;
    }

    /**
     * @return keyword used for NATURAL join
     */
    public String getJoinNaturalKeyword() {
        return joinNaturalKeyword;
    }

    public boolean isNaturalJoinCapable() {
        return isSupportsJoin() && joinNaturalKeyword != null;
    }
	

    /**
     * @return keyword used for RIGHT Outer join
     */
    public String getJoinRightOuterKeyword() {
        return joinRightOuterKeyword;
    }

    
    /**
     * Like the left outer check, this depends only on the keyword, not on isSupportsJoin.
     */
    public boolean isRightOuterJoinCapable() {
        return joinRightOuterKeyword != null;
    }
    
    public void setJoinRightOuterKeyword(String pJoinRightOuterKeyword) {
        this.joinRightOuterKeyword = pJoinRightOuterKeyword;
    }

    /**
     * Returns the keyword used for INNER join
     */
    public String getJoinInnerKeyword() {
        return joinInnerKeyword;
    }
    
    public boolean isInnerJoinCapable() {
        return isSupportsJoin() && joinInnerKeyword != null;
    }
    
    /**
     * Nested subselect alone does not count as join support. Cross, full, outer, natural and inner
     * capability therefore need at least one of the ordered, non-ordered or mixed flags.
     */
    private boolean isSupportsJoin() {
        return supportsOrderedJoin || supportsNonOrderedJoin || supportsMixedJoin;
    }
    
    public void setJoinInnerKeyword(String pJoinInnerKeyword) {
        this.joinInnerKeyword = pJoinInnerKeyword;
    }

    /**
     *  Indicates if this technology supports declaring derived tables as sources for
     *  queries. A derived table is the table resulting from a sub-query in a SQL 
     *  statement.
     *
     *  @return true if derived tables are supported in this technology
     */
    public boolean isDerivedTablesSupported() {
        return derivedTablesSupported;
    }
    
    
    public void setDerivedTablesSupported(boolean pDerivedTablesSupported) {
        this.derivedTablesSupported = pDerivedTablesSupported;
    }

    /**
     * Indicates if this technology can support lookup selects.
     *
     * @see #isLookupSupported
     * @return true if lookup selects are supported in this technology
     */
    public boolean isLookupSelectSupported() {
        return lookupSelectSupported;
    }
    
    
    /**
     * A lookup is possible either through a lookup select or by falling back to a left outer join,
     * which is why the keyword-only left outer check matters here.
     */
    public boolean isLookupSupported() {
        return isLookupSelectSupported() || isLeftOuterJoinCapable();
    }
    
    
    /**
     * Indicates if this technology supports window functions.
     *
     * @return true if window functions are supported
     */
    public boolean isWindowFunctionSupported() {
        return winFunctionSupported;
    }

    public void setLookupSelectSupported(boolean pLookupSelectSupported) {
        this.lookupSelectSupported = pLookupSelectSupported;
    }

    
    public void setDistinctSupported(boolean pDistinctSupported) {
        this.distinctSupported = pDistinctSupported;
    }

    /**
     * Indicates if this technology supports DISTINCT.
     *
     * @return true If DISTINCT is supported
     */
    public boolean isDistinctSupported() {
        return distinctSupported;
    }
    
    
    /**
     * Indicates if this technology supports Set Operators.
     *
     * @return true If Set Operators are supported
     */
    public boolean isSetOperatorSupported() {
        return setOperatorSupported;
    }
    

    public void setSetOperatorSupported(boolean pSetOperatorSupported) {
        this.setOperatorSupported = pSetOperatorSupported;
    }
    
    
    public void setWindowFunctionSupported(boolean pWinFunctionSupported) {
        this.winFunctionSupported = pWinFunctionSupported;
    }
    
    /**
     * Returns the index types defined for this technology
     *
     * @see OdiIndexType
     * @see #getIndexType
     * @return all the index types defined for this technology
     */
    public Collection<OdiIndexType> getIndexTypes() {
        // Unlike the other child collections, this one is returned directly, so callers can modify
        // it.
        return indexTypes;
    }
    
    /**
     * Returns the index type with the given code
     *
     * @param pIndexTypeCode index type code to look for
     * @see #getIndexTypes
     * @return the index type matching the given code or <i>null</i> if no matching index type was found
     */
    public OdiIndexType getIndexType(String pIndexTypeCode) {
        Iterator<OdiIndexType> iter = getIndexTypes().iterator();
        while( iter.hasNext() ) {
            OdiIndexType indexType = iter.next();
            // As with data types, a stored null code throws.
            if (indexType.getCode().equals(pIndexTypeCode)) {
                return indexType;
            }
        }
        return null;
    }
    
    /**
     * Returns the container of this object which is responsible for its security definition.
     *  
     * @return always <i>null</i> for a technology
     */
    public IRepositoryEntity getSecurityContainer() {
    	// No Security container by default
        return null;
    }
    
    /**
     * @return the term used for catalogs in this technology
     */
    public String getCatalogTerminology() {
        return catalogTerminology;
    }

    /**
     * @return the term used for schemas in this technology
     */
    public String getSchemaNameTerminology() {
        return schemaNameTerminology;
    }

    /**
     * @return the term used for servers in this technology
     */
    public String getServerNameTerminology() {
        return serverNameTerminology;
    }
    public void setServerNameTerminology(String pServerNameTerminology) {
        this.serverNameTerminology = pServerNameTerminology;
    }

    public String getLocalSequenceMask() {
        return localSequenceMask;
    }

    public String getLocalSequenceCurrMask() {
        return localSequenceCurrMask;
    }

    public void setLocalSequenceCurrMask(String mask) {
        this.localSequenceCurrMask = mask;
    }
    

    public boolean isNativeSequencesSupported() {
        return nativeSequencesSupported;
    }

    public String getRemoteSequenceMask() {
        return remoteSequenceMask;
    }

    public String getRemoteSequenceCurrMask() {
        return remoteSequenceCurrMask;
    }

    public void setRemoteSequenceCurrMask(String mask) {
        this.remoteSequenceCurrMask = mask;
    }

    public String getCurrentDateSQL() {
        return currentDateSQL;
    }

    /**
     * Sets if technology defines join conditions in the FROM clause or not.
     *
     * @param pInFromClause
     */
    public void setJoinInFromClause(boolean pInFromClause) {
        this.joinInFromClause = pInFromClause;
    }

    /**
     * Indicates if joins are performed in the FROM clause or outside it (in the WHERE clause).
     *
     * @return true if joins are expressed within the FROM clause.
     */
    public boolean isJoinInFromClause() {
        return joinInFromClause;
    }
    
    
    /**
	 * Sets whether Joins are allowed to use brackets "(" and ")".
	 * @param pBracketsSupported
	 */
	public void setJoinBracketsSupported(boolean pBracketsSupported) {
		joinBracketsSupported = pBracketsSupported;
	}
    

	/**
     * Indicates whether Joins are allowed to use brackets "(" and ")".
     * @see #setJoinBracketsSupported
	 * @return true if brackets are supported in join declarations.
	 */
	public boolean isJoinBracketsSupported() {
		return joinBracketsSupported;
	}

    /**
     * Indicates if the current technology is a logical technology.
     *
     * @return <i>true</i> if this is a logical technology, <i>false</i> otherwise.
     */
    public boolean isLogical() {
        return logical;
    }
    

    /**
     * Indicates if the current technology is a physical technology.
     *
     * @return <i>true</i> if this is a physical technology, <i>false</i> otherwise.
     */
    public boolean isPhysical() {
        return physical;
    }

    public String getErrorTablePrefix() {
        return errorTablePrefix;
    }

    public void setErrorTablePrefix(String pErrorTablePrefix) {
    	// Unlike the name setters, prefix limits are inclusive: 35 characters pass. Null is
    	// accepted, which clears the default prefix.
    	Assert.isTrue(pErrorTablePrefix == null || pErrorTablePrefix.length()<=ERROR_TABLE_PREFIX_MAX_LENGTH,Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,"Error table prefix", ERROR_TABLE_PREFIX_MAX_LENGTH); //$NON-NLS-1$
        this.errorTablePrefix = pErrorTablePrefix;
        
    }

    public String getTemporaryIndexPrefix() {
        return temporaryIndexPrefix;
    }

    public void setTemporaryIndexPrefix(String pTemporaryIndexPrefix) {
	    // The limit is inclusive, so up to 25 characters pass. This is shorter than the table
	    // prefixes.
	    Assert.isTrue(pTemporaryIndexPrefix == null || pTemporaryIndexPrefix.length()<=TEMPORARY_INDEX_PREFIX_MAX_LENGTH,Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,"pTemporaryIndexPrefix", TEMPORARY_INDEX_PREFIX_MAX_LENGTH); //$NON-NLS-1$
        this.temporaryIndexPrefix = pTemporaryIndexPrefix;
    }

    public String getIntegrationTablePrefix() {
        return integrationTablePrefix;
    }

    public void setIntegrationTablePrefix(String pIntegrationTablePrefix) {
    	// The last argument here is a string ("35 characters long max"), not the bare number
    	// passed by the sibling setters.
    	Assert.isTrue(pIntegrationTablePrefix == null || pIntegrationTablePrefix.length()<=INTEGRATION_TABLE_PREFIX_MAX_LENGTH,Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,"pIntegrationTablePrefix", INTEGRATION_TABLE_PREFIX_MAX_LENGTH+" characters long max"); //$NON-NLS-1$
        this.integrationTablePrefix = pIntegrationTablePrefix;
    }

    public String getJournalTablePrefix() {
        return journalTablePrefix;
    }

    public void setJournalTablePrefix(String pJournalTablePrefix) {
    	Assert.isTrue(pJournalTablePrefix == null || pJournalTablePrefix.length()<=JOURNAL_TABLE_PREFIX_MAX_LENGTH,Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,"pJournalTablePrefix", JOURNAL_TABLE_PREFIX_MAX_LENGTH); //$NON-NLS-1$
        this.journalTablePrefix = pJournalTablePrefix;
    }

    public String getJournalTriggerPrefix() {
        return journalTriggerPrefix;
    }

    public void setJournalTriggerPrefix(String pJournalTriggerPrefix) {
    	Assert.isTrue(pJournalTriggerPrefix == null || pJournalTriggerPrefix.length()<=JOURNAL_TRIGGER_PREFIX_MAX_LENGTH,Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,"pJournalTriggerPrefix", JOURNAL_TRIGGER_PREFIX_MAX_LENGTH); //$NON-NLS-1$
        this.journalTriggerPrefix = pJournalTriggerPrefix;
    }

    /**
     * This is initialised to DEFAULT_JOURNAL_VIEW_PREFIX and can be null after
     * setJournalViewPrefix(null).
     */
    public String getJournalViewPrefix() {
        return journalViewPrefix;
    }

    public void setJournalViewPrefix(String pJournalViewPrefix) {
    	Assert.isTrue(pJournalViewPrefix == null || pJournalViewPrefix.length()<=JOURNAL_VIEW_PREFIX_MAX_LENGTH,Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,"Journal view prefix", JOURNAL_VIEW_PREFIX_MAX_LENGTH); //$NON-NLS-1$
        this.journalViewPrefix = pJournalViewPrefix;
    }

    public String getLoadingTablePrefix() {
        return loadingTablePrefix;
    }

    public void setLoadingTablePrefix(String pLoadingTablePrefix) {
        Assert.isTrue(pLoadingTablePrefix == null || pLoadingTablePrefix.length()<=LOADING_TABLE_PREFIX_MAX_LENGTH,Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,"Loading table prefix", LOADING_TABLE_PREFIX_MAX_LENGTH);
        this.loadingTablePrefix = pLoadingTablePrefix;
    }

    public Collection<IFlexFieldValue> getFlexFieldsValues() {
        return flexFieldValueManager.getFlexFieldValues();
    }

    public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder) {
        flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
    }
    
    
    /** Returns the implemented languages of this technology.
     */   
    public Collection<OdiLanguageImpl> getImplementedLanguages()  {
        return Collections.unmodifiableCollection(implementedLanguages);
    }    
    
    /**
     * Indicates if the current technology is generic, that is logical and not physical.
     *
     * @return <i>true</i> if this is a generic technology, <i>false</i> otherwise.
     */
    public boolean isGeneric() {
        // Generic means logical and not physical. A technology flagged as both is not generic.
        return (isLogical()) && (!isPhysical());
    }

    public String getDomainInterfaceType() {
        return ITechnology.class.getName();
    }

    public String getQualifiedName() {
        // The internal name serves as the qualified name.
        return getInternalName();
    }

    public IDataType getTechnologyDataType(String dataTypeName) {
        OdiDataType odiResult = getDataType(dataTypeName);
        if (odiResult == null) {
            return null;
        } else {
            return odiResult;
        }
    }

    public Collection<IDataType> getTechnologyDataTypes() {
        Collection<OdiDataType> dataTypes = getDataTypes();
        Collection<IDataType> result = new ArrayList<IDataType>();
        for (OdiDataType dataType : dataTypes) {
            result.add(dataType);
        }
        return result;
    }
    
    
    public List<ILanguage> getLanguageImpls() {
      Collection<OdiLanguageImpl> langs = getImplementedLanguages();
      List<ILanguage> result = new ArrayList<ILanguage>();
      result.addAll(langs);
      return result;
    }
    
    
    
    @Override
    public List<ISubLanguage> getSubLanguageList() {
        Collection<OdiSubLanguage> subLangs = getAllSubLanguages();
        List<ISubLanguage> result = new ArrayList<ISubLanguage>();
        result.addAll(subLangs);
        return result;
    }
    
    /** Method to return a default language implementation.
     * @return the default language, the only one, or <i>null</i> if none applies
     */
    public ILanguage getDefaultLanguageImpl() {
        // A flagged default wins when it comes before any other flagged entry. A single
        // implementation is returned whether or not it is flagged.
        Collection<? extends ILanguage> langs = getImplementedLanguages();
        for (ILanguage lang : langs) {
            boolean default_flag = lang.isDefault();
            if (default_flag || langs.size() == 1) {
                return lang;
            }
        }
        // No language is flagged as default: fall back to the first one.
        if (langs.size() > 1) {
            return (ILanguage) langs.toArray()[0];
        } else {
            return null;
        }
    }

    public String getUniqueTagCharacterEncoding() {
        return uniqueTagCharacterEncoding;
    }

    public void setUniqueTagCharacterEncoding(String pUniqueTagCharacterEncoding) {
        if (pUniqueTagCharacterEncoding != null) {
            // The comparison is strict, so at most 34 characters are accepted. Null is allowed and
            // skips the check.
            Assert.isTrue(pUniqueTagCharacterEncoding.length() < UNIQUE_TAG_CHARACTER_ENCODING_MAX_LENGTH,Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,"pUniqueTagCharacterEncoding", UNIQUE_TAG_CHARACTER_ENCODING_MAX_LENGTH); //$NON-NLS-1$
        }
        this.uniqueTagCharacterEncoding = pUniqueTagCharacterEncoding;
    }

    
    public IIndexType getTechnologyIndexType(String indexTypeCode) {
        OdiIndexType indexType = getIndexType(indexTypeCode);
        return indexType;
    }
    
    public Collection<IIndexType> getTechnologyIndexTypes() {
        Collection<OdiIndexType> indexTypes = getIndexTypes();
        List<IIndexType> result = new ArrayList<IIndexType>();
        result.addAll(indexTypes);
        return result;
    } 
    
	/**
	 * Procedures are usable across two technologies when their internal names match. Otherwise the
	 * rule depends on whether either side is generic. A null argument returns false before any
	 * name is read.
	 */
	public boolean isAllProceduresUsableFor(ITechnology anotherTechno) {
		if (anotherTechno == null) {
			return false;
		}
        
        String thisCode = this.getInternalName();
        String thatCode = anotherTechno.getInternalName();

        // An exact internal name match always wins, even for PIG or SPARK technologies, because
        // this check runs before those exclusions.
        if (thisCode.equals(thatCode)) {
            return true;
        }
        
        
		// When either side is generic and the other is an OdiTechnology, only two pairings pass:
		// both use the JDBC channel, or both are file technologies. Any other mix returns false.
		if (this.isGeneric() || anotherTechno.isGeneric()) {
        		if (anotherTechno instanceof OdiTechnology) {
    		        OdiTechnology thatTechno = (OdiTechnology) anotherTechno;
                    if (this.getExecutionChannel().equals(ExecutionChannel.JDBC) && thatTechno.getExecutionChannel().equals(ExecutionChannel.JDBC)) {
                        return true;
                    } 
                    if (this.isFileTechnology() && anotherTechno.isFileTechnology()) {
                        return true;
                    }
                    return false;
        		} else {
            		// For other ITechnology implementations the execution channel is not read. Two
            		// technologies match when both are file technologies or both are not.
            		if ((this.isFileTechnology() && anotherTechno.isFileTechnology()) || (!this.isFileTechnology() && !anotherTechno.isFileTechnology())) {
            			return true;
            		} else {
            			return false;
            		}
        		}
		} else {
            // Between two non-generic technologies everything is compatible, except that a PIG
            // code on either side is refused. The PIG test is an exact match, while the SPARK test
            // below matches a prefix, so a code such as "SPARK_PYTHON" is also refused.
            if (thisCode.equals("PIG") || thatCode.equals("PIG")) { //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }     
            if (thisCode.startsWith("SPARK") || thatCode.startsWith("SPARK")) { //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
            return true;		
		}
	}
	
    public ConstantSourceType getConstantSourceType() {
        return constSrcType;
    }

    public void setConstantSourceType(ConstantSourceType constSrcType) {
        this.constSrcType = constSrcType;
    }
	
    public boolean isConstantSourceSupported() {
        // A null source type counts as supported, because only UNSUPPORTED compares unequal to
        // null here.
        return constSrcType != ConstantSourceType.UNSUPPORTED;
    }

    public boolean isConstantSourceTableNameSupported() {
        return constSrcType == ConstantSourceType.SPECIAL_SOURCE_SYNTAX;
    }

    public String getConstantSourceTableName() {
        return constSrcTableName;
    }

    /**
     * The keyword is stored as the constant source table name returned by
     * getConstantSourceTableName.
     */
    public void setConstantSourceKeyword(String keyword) {
        constSrcTableName = keyword;
    }

    /**
     * supportsOrderedJoin && supportsNestedJoinSubselect
     * @return <i>true</i> if joins can be by internal order and sub selects can be performed.
     */
    public boolean isOrderedJoinNestedSubselectSupported() {
        // Ordered join alone is not enough; the nested subselect flag must be set as well.
        return (supportsOrderedJoin && supportsNestedJoinSubselect);
    }	
}
