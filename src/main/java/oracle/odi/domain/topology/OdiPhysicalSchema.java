package oracle.odi.domain.topology;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.MasterFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.apache.commons.lang.StringUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents a physical schema.
 */
public class OdiPhysicalSchema extends AbstractOdiEntity implements IPhysicalSchema, IMasterOdiEntity, IExportable, IFlexFieldUser, ISmartExportable, IAuditableFirstClassObject {
	/* Max lengths */
	/** The maximum name length allowed for this object. */
	public final static int NAME_MAX_LENGTH = 400;
	/** The maximum schema name length allowed for this object. */
	public final static int SCHEMA_NAME_MAX_LENGTH = 128;
	/** The maximum work schema name length allowed for this object. */
	public final static int WORK_SCHEMA_NAME_MAX_LENGTH = 128;
	/** The maximum catalog name length allowed for this object. */
	public final static int CATALOG_NAME_MAX_LENGTH = 128;
	/** The maximum work catalog name length allowed for this object. */
	public final static int WORK_CATALOG_NAME_MAX_LENGTH = 128;
	/** The maximum local object mask length allowed for this object. */
	public final static int LOCAL_OBJECT_MASK_MAX_LENGTH = 100;
	/** The maximum remote object mask length allowed for this object. */
	public final static int REMOTE_OBJECT_MASK_MAX_LENGTH = 100;
	/** The maximum partition mask length allowed for this object. */
	public final static int PARTITION_MASK_MAX_LENGTH = 250;
	/** The maximum sub partition mask length allowed for this object. */
	public final static int SUB_PARTITION_MASK_MAX_LENGTH = 250;
	/** The maximum local sequence mask length allowed for this object. */
	public final static int LOCAL_SEQUENCE_MASK_MAX_LENGTH = 100;
	/** The maximum remote sequence mask length allowed for this object. */
	public final static int REMOTE_SEQUENCE_MASK_MAX_LENGTH = 100;
	/** The maximum unique tag character encoding length allowed for this object. */
	public final static int UNIQUE_TAG_CHARACTER_ENCODING_MAX_LENGTH = 35;

	/**
	 * The single-letter codes returned by toString() are the form each unit is rendered as, for
	 * example MINUTES gives "M".
	 */
	public static enum OggReportCountFrequencyUnit {
		SECONDS("S"),
		MINUTES("M"),
		HOURS("H");
		
		private OggReportCountFrequencyUnit(String pStringValue) {
			stringValue = pStringValue;
		}

		private String stringValue;

		@Override
		public String toString() {
			return stringValue;
		}
	}

	/**
	 * toString() yields "E" for extract and "R" for replicat.
	 */
	public static enum OggProcessType {
		EXTRACT("E"),
		REPLICAT("R");

		private OggProcessType(String pStringValue) {
			stringValue = pStringValue;
		}

		private String stringValue;

		@Override
		public String toString() {
			return stringValue;
		}
	}
	
	/**
	 * Id of this topology object.
	 */
	private Number physicalSchemaId;
	/**
	 * The data server.
	 */
	private ValueHolderInterface dataServer = new ValueHolder();
	/**
	 * Name property.
	 */
	private String name;
	/**
	 * Schema name property.
	 */
	private String schemaName;
	/**
	 * Catalog name property.
	 */
	private String catalogName;
	/**
	 * Work Schema name property.
	 */
	private String workSchemaName;
	/**
	 * Work Catalog name property.
	 */
	private String workCatalogName;
	/**
	 * Error Table Prefix property.
	 */
	private String errorTablePrefix;
	/**
	 * Temporary Index Prefix property.
	 */
	private String temporaryIndexPrefix;
	/**
	 * Integration Table Prefix property.
	 */
	private String integrationTablePrefix;
	/**
	 * Loading Table Prefix property.
	 */
	private String loadingTablePrefix;
	/**
	 * Journal Table Prefix property.
	 */
	private String journalTablePrefix;
	/**
	 * Journal View Prefix property.
	 */
	private String journalViewPrefix;
	/**
	 * Journal Trigger Prefix property.
	 */
	private String journalTriggerPrefix;
	/**
	 * Local Object Mask.
	 */
	private String localObjectMask;
	/**
	 * Remote Object Mask.
	 */
	private String remoteObjectMask;
	/**
	 * Default Physical Schema flag.
	 */
	private boolean defaultPhysicalSchema;
	/**
	 * Partition Mask.
	 */
	private String partitionMask;
	/**
	 * Sub Partition Mask.
	 */
	private String subPartitionMask;
	/**
	 * Remote Sequence Mask.
	 */
	private String remoteSequenceMask;
	/**
	 * Remote Sequence Current Value Mask.
	 */
	private String remoteSequenceCurrMask;
	/**
	 * Local Sequence Mask.
	 */
	private String localSequenceMask;
	/**
	 * Local Sequence Current Value Mask.
	 */
	private String localSequenceCurrMask;
	/**
	 * Local trail file path.
	 */
	private String localTrailFilePath;
	/**
	 * Remote trail file path.
	 */
	private String remoteTrailFilePath;
	/**
	 * Trail file size.
	 */
	private Integer trailFileSize;
	/**
	 * Pass thru.
	 */
	private boolean passThru;
	/**
	 * Report fetch.
	 */
	private boolean reportFetch;
	/**
	 * Extract buffer size.
	 */
	private Integer extractBufferSize;
	/**
	 * Report count frequency.
	 */
	private Integer reportCountFrequency;
	/**
	 * Report count frequency unit.
	 */
	private OggReportCountFrequencyUnit reportCountFrequencyUnit;
	/**
	 * Additional options.
	 */
	private String additionalOption;
	/**
	 * Report detail.
	 */
	private boolean reportDetail;
	/**
	 * Definition file path.
	 */
	private String definitionFilePath;
	/**
	 * Discard file path.
	 */
	private String discardFilePath;
	/**
	 * Target duplicates allowed.
	 */
	private boolean targetDuplicatesAllowed;
	/**
	 * GoldenGate process type (extract or replicat).
	 */
	private OggProcessType oggProcessType;
 	/**
 	 * Overridden flex field values are held here and exposed to the manager below through an
 	 * anonymous subclass, so both read the same collection.
 	 */
 	private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();
	/**
	 * The manager is built during field initialisation with a reference to this object. Its
	 * callbacks read the collection and the technology lazily, when they are invoked.
	 */
	private FlexFieldValueManager flexFieldValueManager = new MasterFlexFieldValueManager(this) {
		protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() {
			return OdiPhysicalSchema.this.overridenFlexFieldValues;
		}

		@Override
		protected Collection<OdiTechnology> getUserTechnologies() {
			// The technology is resolved through the data server on each call. It is wrapped as a
			// single-element list.
			return Arrays.asList(OdiPhysicalSchema.this.getTechnology());
		}
	};
	/**
	 * Unique Tag Character Encoding
	 */
	private String uniqueTagCharacterEncoding;

	/**
	 * Default constructor.
	 */
	protected OdiPhysicalSchema() {
	}

	/**
	 * The data server is attached before anything else because getTechnology() and computeName()
	 * both reach the technology and the server name through this object; calling them first would
	 * have no data server to read.
	 */
	public OdiPhysicalSchema(OdiDataServer pDataServer) {
		Assert.notNull(pDataServer, "dataserver");
		pDataServer.addPhysicalSchema(this);
		// Defaults come from the technology before the name is set, so a fresh schema starts with
		// the technology's masks and prefixes.
		initializeDefaultValuesFromTechnology(pDataServer.getTechnology());
		// The naming rule depends on the technology. If catalogs or schemas are supported, the
		// name is derived. Otherwise an explicit name is built from the data server name.
		if (isNameComputed()) {
			computeName();
		} else if (isDefaultPhysicalSchema()) {
			// This branch is reached only when the default flag is already true at this point in
			// construction. The name becomes, for example, "SRV_Default" for a data server named
			// "SRV".
			setName(pDataServer.getName() + "_Default");
		} else {
			// The suffix is the size of the server's schema collection, read after
			// addPhysicalSchema has run.
			setName(pDataServer.getName() + "_" + pDataServer.getPhysicalSchemas().size());
		}
	}

	public OdiTechnology getTechnology() {
		return getDataServer().getTechnology();
	}

	/**
	 * Each mask is copied as given, even when it is null. Each prefix falls back to a fixed
	 * literal when the technology supplies none. Every value still passes through its setter's
	 * length check.
	 */
	private void initializeDefaultValuesFromTechnology(OdiTechnology pTechnology) {
		setLocalObjectMask(pTechnology.getLocalObjectMask());
        setRemoteObjectMask(pTechnology.getRemoteObjectMask());
        setPartitionMask(pTechnology.getPartitionMask());
        setSubPartitionMask(pTechnology.getSubPartitionMask());
        setLocalSequenceMask(pTechnology.getLocalSequenceMask());
        setRemoteSequenceMask(pTechnology.getRemoteSequenceMask());
        setLocalSequenceCurrMask(pTechnology.getLocalSequenceCurrMask());
        setRemoteSequenceCurrMask(pTechnology.getRemoteSequenceCurrMask());
        // The fixed fallback prefixes are short enough to pass the 35-character and 25-character
        // limits enforced by the setters.
        setErrorTablePrefix(pTechnology.getErrorTablePrefix() != null ? pTechnology.getErrorTablePrefix() : "E$_");
        setTemporaryIndexPrefix(pTechnology.getTemporaryIndexPrefix() != null ? pTechnology.getTemporaryIndexPrefix() : "IX$_");
        setIntegrationTablePrefix((pTechnology.getIntegrationTablePrefix() != null) ? pTechnology.getIntegrationTablePrefix() : "I$_");
        setLoadingTablePrefix((pTechnology.getLoadingTablePrefix() != null) ? pTechnology.getLoadingTablePrefix() : "C$_");
        setJournalTablePrefix((pTechnology.getJournalTablePrefix() != null) ? pTechnology.getJournalTablePrefix() : "J$");
        setJournalViewPrefix((pTechnology.getJournalViewPrefix() != null) ? pTechnology.getJournalViewPrefix() : "JV$");
        setJournalTriggerPrefix((pTechnology.getJournalTriggerPrefix() != null) ? pTechnology.getJournalTriggerPrefix() : "T$");
	}

	public Serializable getInternalId() {
		return getPhysicalSchemaId();
	}

	/**
	 * Checks if this physical schema is the default one.
	 */
	public boolean isDefaultPhysicalSchema() {
		return defaultPhysicalSchema;
	}

    /**
	 * This method sets the current physical schema as being the default
	 * physical schema of its data server.
	 */
	public void setAsDefault() {
		// Returning early avoids asking the data server to reassign a default that is already
		// held.
		if (isDefaultPhysicalSchema()) {
			return;
		}

		// The data server owns the default choice. It is expected to update this schema's flag
		// through setDefaultPhysicalSchema rather than having this method flip the flag itself.
		getDataServer().setDefaultPhysicalSchema(this);
	}

	/**
	 * This is protected so that only the owning data server and subclasses toggle the flag. Public
	 * callers go through setAsDefault().
	 */
	protected void setDefaultPhysicalSchema(boolean pDefaultPhysicalSchema) {
		this.defaultPhysicalSchema = pDefaultPhysicalSchema;
	}

	protected void setDataServer(OdiDataServer pDataServer) {
		// The data server sits behind a persistence value holder so it can be loaded lazily. Reads
		// go through ValueHolderHelper rather than the holder directly.
		this.dataServer.setValue(pDataServer);
	}

	public OdiDataServer getDataServer() {
		return (OdiDataServer) ValueHolderHelper.getValue(dataServer);
	}

	/**
	 * This method returns the catalog name.
	 * 
	 * @return catalog name.
	 * @throws OdiDomainAssertUnsupportedException
	 *             if technology doesn't support Catalog.
	 * @see #setCatalogName(String)
	 */
	public String getCatalogName() {
		// Reading a catalog is rejected outright when the technology has no catalogs, instead of
		// returning null.
		Assert.isTrue(getTechnology().isCatalogSupported(), Messages.ERR_TOPOLOGY_DB_OBJECT_IS_NOT_SUPPORTED, new Object[] {"Catalog"});
		return catalogName;
	}

	/**
	 * This method sets the catalog name. This method calls
	 * {@link #computeName()}.
	 * 
	 * @param pCatalogName
	 *            catalog name.
	 * @throws OdiDomainAssertUnsupportedException
	 *             if technology doesn't support Catalog.
	 * @throws OdiDomainAssertException
	 *             if pCatalogName is longer than
	 *             {@link #CATALOG_NAME_MAX_LENGTH}.
	 * @see #getCatalogName()
	 */
	public void setCatalogName(String pCatalogName) {
		Assert.isTrue(getTechnology().isCatalogSupported(), Messages.ERR_TOPOLOGY_DB_OBJECT_IS_NOT_SUPPORTED, new Object[] {"Catalog"});
		// Null passes the check and clears the catalog. An empty string is also accepted.
		Assert.isTrue(pCatalogName == null || pCatalogName.length() <= CATALOG_NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Catalog name", CATALOG_NAME_MAX_LENGTH });
		this.catalogName = pCatalogName;
		// The name is recomputed on every catalog change, so the name always reflects the current
		// catalog. This throws if the technology does not compute names.
		computeName();
	}

	/**
	 * This method returns the schema name.
	 * 
	 * @return schema name.
	 * @throws OdiDomainAssertUnsupportedException
	 *             if technology doesn't support Schemas.
	 * @see #setSchemaName(String)
	 */
	public String getSchemaName() {
		Assert.isTrue(getTechnology().isSchemaSupported(), Messages.ERR_TOPOLOGY_DB_OBJECT_IS_NOT_SUPPORTED, new Object[] {"Schema"});
		return schemaName;
	}

	/**
	 * This method sets the schema name. This method calls
	 * {@link #computeName()}.
	 * 
	 * @param pSchemaName
	 *            schema name.
	 * @throws OdiDomainAssertUnsupportedException
	 *             if technology doesn't support Schemas.
	 * @throws OdiDomainAssertException
	 *             if pSchemaName is longer than
	 *             {@link #SCHEMA_NAME_MAX_LENGTH}.
	 * @see #getSchemaName()
	 */
	public void setSchemaName(String pSchemaName) {
		Assert.isTrue(getTechnology().isSchemaSupported(), Messages.ERR_TOPOLOGY_DB_OBJECT_IS_NOT_SUPPORTED, new Object[] {"Schema"});
		// Null clears the schema name. The length limit is 128 characters.
		Assert.isTrue(pSchemaName == null || pSchemaName.length() <= SCHEMA_NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] {"Schema", SCHEMA_NAME_MAX_LENGTH});
		this.schemaName = pSchemaName;
		// Changing the schema immediately rewrites the name. For GoldenGate, this can replace the
		// whole name with the schema name alone.
		computeName();
	}

	/**
	 * This method returns the work catalog name. This catalog will be used to
	 * store temporary objects such as journalizing triggers or data staging
	 * tables.
	 * 
	 * @return work catalog name.
	 * @throws OdiDomainAssertUnsupportedException
	 *             if technology doesn't support Catalog.
	 * @see #setWorkCatalogName(String)
	 */
	public String getWorkCatalogName() {
		Assert.isTrue(getTechnology().isCatalogSupported(), Messages.ERR_TOPOLOGY_DB_OBJECT_IS_NOT_SUPPORTED, new Object[] {"Catalog"});
		return workCatalogName;
	}

	/**
	 * This method sets the work catalog name. This catalog will be used to
	 * store temporary objects such as journalizing triggers or data staging
	 * tables.
	 * 
	 * @param pWorkCatalogName
	 *            work catalog name.
	 * @throws OdiDomainAssertUnsupportedException
	 *             if technology doesn't support Catalog.
	 * @throws OdiDomainAssertException
	 *             if pWorkCatalogName is longer than
	 *             {@link #WORK_CATALOG_NAME_MAX_LENGTH}.
	 * @see #getWorkCatalogName()
	 */
	public void setWorkCatalogName(String pWorkCatalogName) {
		// Work catalog and work schema do not feed into the name, so unlike the main catalog and
		// schema setters these do not recompute it.
		Assert.isTrue(getTechnology().isCatalogSupported(), Messages.ERR_TOPOLOGY_DB_OBJECT_IS_NOT_SUPPORTED, new Object[] {"Catalog"});
		Assert.isTrue(pWorkCatalogName == null || pWorkCatalogName.length() <= WORK_CATALOG_NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "work catalog name", WORK_CATALOG_NAME_MAX_LENGTH });
		this.workCatalogName = pWorkCatalogName;
	}

	/**
	 * This method returns the work schema name. This schema will be used to
	 * store temporary objects such as journalizing triggers or data staging
	 * tables.
	 * 
	 * @return work schema name.
	 * @throws OdiDomainAssertUnsupportedException
	 *             if technology doesn't support Schemas.
	 * @see #setWorkSchemaName(String)
	 */
	public String getWorkSchemaName() {
		Assert.isTrue(getTechnology().isSchemaSupported(), Messages.ERR_TOPOLOGY_DB_OBJECT_IS_NOT_SUPPORTED, new Object[] {"Schema"});
		return workSchemaName;
	}

	/**
	 * This method sets the work schema name. This schema will be used to store
	 * temporary objects such as journalizing triggers or data staging tables.
	 * 
	 * @param pWorkSchemaName
	 *            work schema name.
	 * @throws OdiDomainAssertUnsupportedException
	 *             if technology doesn't support Schemas.
	 * @throws OdiDomainAssertException
	 *             if pWorkSchemaName is longer than
	 *             {@link #WORK_SCHEMA_NAME_MAX_LENGTH}.
	 * @see #getWorkSchemaName()
	 */
	public void setWorkSchemaName(String pWorkSchemaName) {
		Assert.isTrue(getTechnology().isSchemaSupported(), Messages.ERR_TOPOLOGY_DB_OBJECT_IS_NOT_SUPPORTED, new Object[] {"Schema"});
		Assert.isTrue(pWorkSchemaName == null || pWorkSchemaName.length() <= WORK_SCHEMA_NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "work schema name", WORK_SCHEMA_NAME_MAX_LENGTH });
		this.workSchemaName = pWorkSchemaName;
	}

	/**
	 * This method returns the name.
	 * 
	 * @return the name.
	 * @see #setName(String)
	 */
	public String getName() {
		return name;
	}

	/**
	 * This method sets the name.
	 * 
	 * @param pName
	 *            the name.
	 * @throws OdiDomainAssertException
	 *             if pName is not specified.
	 * @throws OdiDomainAssertException
	 *             if pName is longer than {@link #NAME_MAX_LENGTH}.
	 * @throws OdiDomainAssertUnsupportedException
	 *             if {@link #isNameComputed()} returns true.
	 * @see #getName()
	 */
	public void setName(String pName) {
		// Explicit names are refused whenever the technology supports catalogs or schemas, since
		// computeName() would otherwise overwrite them.
		Assert.isFalse(isNameComputed(), Messages.ERR_TOPOLOGY_NAME_CANT_BE_SET);
		setNameInternal(pName);
	}

	/**
	 * This method is in charge of setting the name.
	 * 
	 * @param pName
	 *            name.
	 */
	private void setNameInternal(String pName) {
		// Unlike the other string setters, the name may not be null or empty. This check applies
		// to computed names too.
		Assert.hasLength(pName, "name"); //$NON-NLS-1$		
		// Computed names are also bounded by 400 characters. A long data server name plus catalog
		// and schema can therefore fail here.
		Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Name", NAME_MAX_LENGTH });
		this.name = pName;
	}

	/**
	 * This method returns true if {@link #getName()} will be computed from the
	 * Catalog and/or Schema rather than being explicitly set. A name is
	 * computed when the technology supports Catalog and/or Schemas.
	 * 
	 * @return true if name is computed from Catalog &amp; Schema, false
	 *         otherwise.
	 */
	public boolean isNameComputed() {
		// This is evaluated against the current technology each time, so the answer follows
		// whatever technology the data server reports.
		return getTechnology().isCatalogSupported() || getTechnology().isSchemaSupported();
	}

	/**
	 * This method is in charge of computing the name for a physical schema. A
	 * {@link OdiPhysicalSchema} name is computed as followed: <br>
	 * [dataServer name.]Catalog name] [.Schema name]<br>
	 * For the GOLDENGATE technology, the schema name alone is used when set.
	 * 
	 * @throws OdiDomainAssertUnsupportedException
	 *             if {@link #isNameComputed()} returns false.
	 */
	protected void computeName() {
		// This guard makes computeName() unusable for technologies without catalogs or schemas,
		// which are named explicitly instead.
		Assert.isTrue(isNameComputed(), Messages.ERR_TOPOLOGY_UNABLE_TO_COMPUTE_NAME);
		// The data server name always leads. For example, server "SRV", catalog "CAT" and schema
		// "SCH" give "SRV.CAT.SCH".
		StringBuilder buffer = new StringBuilder(getDataServer().getName());
		// A null or empty catalog is skipped entirely, so no stray dot appears. For example,
		// server "SRV" with only schema "SCH" gives "SRV.SCH".
		if (getTechnology().isCatalogSupported() && !StringUtils.isEmpty(catalogName)) {
			buffer.append('.');
			buffer.append(catalogName);
		}

		if (getTechnology().isSchemaSupported() && !StringUtils.isEmpty(schemaName)) {
			buffer.append('.');
			buffer.append(schemaName);
		}

		// For the technology whose internal name is "GOLDENGATE", a non-empty schema name becomes
		// the whole name, for example "SCH". The built buffer is then discarded. With an empty
		// schema name, the buffer form is used instead.
		if ("GOLDENGATE".equals(getTechnology().getInternalName()) && !StringUtils.isEmpty(schemaName)) {
			setNameInternal(schemaName);
		} else {
			setNameInternal(buffer.toString());
		}
	}

	/**
	 * This method returns the id.
	 * 
	 * @return the id.
	 */
	public Number getPhysicalSchemaId() {
		return physicalSchemaId;
	}

	/**
	 * This method returns the error table prefix.
	 * 
	 * @return the error table prefix.
	 * @see #setErrorTablePrefix(String)
	 */
	public String getErrorTablePrefix() {
		return errorTablePrefix;
	}

	/**
	 * This method sets the error table prefix.
	 * 
	 * @param pErrorTablePrefix
	 *            the error table prefix
	 * 
	 * @throws OdiDomainAssertException
	 *             if pErrorTablePrefix is longer than 35 characters.
	 * @see #getErrorTablePrefix()
	 */
	public void setErrorTablePrefix(String pErrorTablePrefix) {
		// Null passes and clears the prefix. The limit here is a literal 35 rather than a named
		// constant.
		Assert.isTrue(pErrorTablePrefix == null || pErrorTablePrefix.length() <= 35, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Error table prefix", 35 });
		this.errorTablePrefix = pErrorTablePrefix;
	}

	/**
	 * This method returns the temporary index prefix.
	 * 
	 * @return the temporary index prefix.
	 * @see #setTemporaryIndexPrefix(String)
	 */
	public String getTemporaryIndexPrefix() {
		return temporaryIndexPrefix;
	}

	/**
	 * This method sets the temporary index prefix.
	 * 
	 * @param pTemporaryIndexPrefix
	 *            the temporary index prefix
	 * @throws OdiDomainAssertException
	 *             if pTemporaryIndexPrefix is longer than 25 characters.
	 * @see #getTemporaryIndexPrefix()
	 */
	public void setTemporaryIndexPrefix(String pTemporaryIndexPrefix) {
		// The temporary index prefix has a tighter literal limit of 25 characters.
		Assert.isTrue(pTemporaryIndexPrefix == null || pTemporaryIndexPrefix.length() <= 25, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Temporary index prefix", 25 });
		this.temporaryIndexPrefix = pTemporaryIndexPrefix;
	}

	/**
	 * This method returns the integration table prefix.
	 * 
	 * @return the integration table prefix.
	 * @see #setIntegrationTablePrefix(String)
	 */
	public String getIntegrationTablePrefix() {
		return integrationTablePrefix;
	}

	/**
	 * This method sets the integration table prefix.
	 * 
	 * @param pIntegrationTablePrefix
	 *            the integration table prefix
	 * @throws OdiDomainAssertException
	 *             if pIntegrationTablePrefix is longer than 35 characters.
	 * @see #getIntegrationTablePrefix()
	 */
	public void setIntegrationTablePrefix(String pIntegrationTablePrefix) {
		Assert.isTrue(pIntegrationTablePrefix == null || pIntegrationTablePrefix.length() <= 35, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Integration table prefix", 35 });
		this.integrationTablePrefix = pIntegrationTablePrefix;
	}

	/**
	 * This method returns the journalizing table prefix.
	 * 
	 * @return the journalizing table prefix.
	 * @see #setJournalTablePrefix(String)
	 */
	public String getJournalTablePrefix() {
		return journalTablePrefix;
	}

	/**
	 * This method sets the journalizing table prefix.
	 * 
	 * @param pJournalTablePrefix
	 *            the journalizing table prefix
	 * @throws OdiDomainAssertException
	 *             if pJournalTablePrefix is longer than 35 characters.
	 * @see #getJournalTablePrefix()
	 */
	public void setJournalTablePrefix(String pJournalTablePrefix) {
		Assert.isTrue(pJournalTablePrefix == null || pJournalTablePrefix.length() <= 35, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Journal table prefix", 35 });
		this.journalTablePrefix = pJournalTablePrefix;
	}

    /**
     * This method returns the journalizing trigger prefix.
     *
     * @return the journalizing trigger prefix
     * @see #setJournalTriggerPrefix(java.lang.String)
     */
    public String getJournalTriggerPrefix() {
        return journalTriggerPrefix;
    }

    /**
     * This method sets the journalizing trigger prefix.
     *
     * @param pJournalTriggerPrefix the journalizing trigger prefix
     * @throws OdiDomainAssertException if pJournalTriggerPrefix is longer than 35 characters
     * @see #getJournalTriggerPrefix()
     */
    public void setJournalTriggerPrefix(String pJournalTriggerPrefix) {
        // Null clears the trigger prefix. Non-null values are limited to 35 characters.
        Assert.isTrue((pJournalTriggerPrefix == null) || (pJournalTriggerPrefix.length() <= 35), Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[]{"Journal tigger prefix", 35});
        journalTriggerPrefix = pJournalTriggerPrefix;
    }
	
	/**
	 * This method returns the journalizing view prefix.
	 * 
	 * @return the journalizing view prefix.
	 * @see #setJournalViewPrefix(String)
	 */
	public String getJournalViewPrefix() {
		return journalViewPrefix;
	}

	/**
	 * This method sets the journalizing view prefix.
	 * 
	 * @param pJournalViewPrefix
	 *            the journalizing view prefix
	 * @throws OdiDomainAssertException
	 *             if pJournalViewPrefix is longer than 35 characters.
	 * @see #getJournalViewPrefix()
	 */
	public void setJournalViewPrefix(String pJournalViewPrefix) {
		Assert.isTrue(pJournalViewPrefix == null || pJournalViewPrefix.length() <= 35, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Journal view prefix", 35 });
		this.journalViewPrefix = pJournalViewPrefix;
	}

	/**
	 * This method returns the loading table prefix.
	 * 
	 * @return the loading table prefix.
	 * @see #setLoadingTablePrefix(String)
	 */
	public String getLoadingTablePrefix() {
		return loadingTablePrefix;
	}

	/**
	 * This method sets the loading table prefix.
	 * 
	 * @param pLoadingTablePrefix
	 *            the loading table prefix
	 * @throws OdiDomainAssertException
	 *             if pLoadingTablePrefix is longer than 35 characters.
	 * @see #getLoadingTablePrefix()
	 */
	public void setLoadingTablePrefix(String pLoadingTablePrefix) {
		Assert.isTrue(pLoadingTablePrefix == null || pLoadingTablePrefix.length() <= 35, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Loading table prefix", 35 });
		this.loadingTablePrefix = pLoadingTablePrefix;
	}

	/**
	 * This method gets the local object mask.
	 * 
	 * @return the local mask object.
	 * @see #setLocalObjectMask(String)
	 */
	public String getLocalObjectMask() {
		return localObjectMask;
	}

	/**
	 * This method sets the local object mask.
	 * 
	 * @param pLocalObjectMask
	 *            the local mask object.
	 * @throws OdiDomainAssertException
	 *             if pLocalObjectMask is longer than
	 *             {@link #LOCAL_OBJECT_MASK_MAX_LENGTH}.
	 * @see #getLocalObjectMask()
	 */
	public void setLocalObjectMask(String pLocalObjectMask) {
		// Null is allowed, matching the technology defaults copied in by
		// initializeDefaultValuesFromTechnology.
		Assert.isTrue(pLocalObjectMask == null || pLocalObjectMask.length() <= LOCAL_OBJECT_MASK_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Local object mask", LOCAL_OBJECT_MASK_MAX_LENGTH });
		this.localObjectMask = pLocalObjectMask;
	}

	/**
	 * This method gets the remote object mask.
	 * 
	 * @return the remote mask object.
	 * @see #setRemoteObjectMask(String)
	 */
	public String getRemoteObjectMask() {
		return remoteObjectMask;
	}

	/**
	 * This method sets the remote object mask.
	 * 
	 * @param pRemoteObjectMask
	 *            the remote mask object.
	 * @throws OdiDomainAssertException
	 *             if pRemoteObjectMask is longer than
	 *             {@link #REMOTE_OBJECT_MASK_MAX_LENGTH}.
	 * @see #getRemoteObjectMask()
	 */
	public void setRemoteObjectMask(String pRemoteObjectMask) {
		Assert.isTrue(pRemoteObjectMask == null || pRemoteObjectMask.length() <= REMOTE_OBJECT_MASK_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Remote object mask", REMOTE_OBJECT_MASK_MAX_LENGTH });
		this.remoteObjectMask = pRemoteObjectMask;
	}

	/**
	 * This method returns the partition mask.
	 * 
	 * @return the partition mask.
	 * @see #setPartitionMask(String)
	 */
	public String getPartitionMask() {
		return partitionMask;
	}

	/**
	 * This method sets the partition mask.
	 * 
	 * @param pPartitionMask
	 *            the partition mask.
	 * @throws OdiDomainAssertException
	 *             if pPartitionMask is longer than
	 *             {@link #PARTITION_MASK_MAX_LENGTH}.
	 * @see #getPartitionMask()
	 */
	public void setPartitionMask(String pPartitionMask) {
		Assert.isTrue(pPartitionMask == null || pPartitionMask.length() <= PARTITION_MASK_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Partition mask", PARTITION_MASK_MAX_LENGTH });
		this.partitionMask = pPartitionMask;
	}

	/**
	 * This method returns the sub partition name mask.
	 * 
	 * @return the sub partition name mask.
	 * @see #setSubPartitionMask(String)
	 */
	public String getSubPartitionMask() {
		return subPartitionMask;
	}

	/**
	 * This method sets the sub partition mask.
	 * 
	 * @param pSubPartitionMask
	 *            the sub partition mask.
	 * @throws OdiDomainAssertException
	 *             if pSubPartitionMask is longer than
	 *             {@link #SUB_PARTITION_MASK_MAX_LENGTH}.
	 * @see #getSubPartitionMask()
	 */
	public void setSubPartitionMask(String pSubPartitionMask) {
		Assert.isTrue(pSubPartitionMask == null || pSubPartitionMask.length() <= SUB_PARTITION_MASK_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Sub-partition mask", SUB_PARTITION_MASK_MAX_LENGTH });
		this.subPartitionMask = pSubPartitionMask;
	}

	/**
	 * This method sets the local sequence mask.
	 * 
	 * @param pLocalSequenceMask
	 *            the local sequence mask.
	 * @throws OdiDomainAssertException
	 *             if pLocalSequenceMask is longer than
	 *             {@link #LOCAL_SEQUENCE_MASK_MAX_LENGTH}.
	 * @see #getLocalSequenceMask()
	 */
	public void setLocalSequenceMask(String pLocalSequenceMask) {
		Assert.isTrue(pLocalSequenceMask == null || pLocalSequenceMask.length() <= LOCAL_SEQUENCE_MASK_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Local sequence mask", LOCAL_SEQUENCE_MASK_MAX_LENGTH });
		this.localSequenceMask = pLocalSequenceMask;
	}

	/**
	 * This method sets the local sequence current value mask.
	 * 
	 * @param pLocalSequenceCurrMask
	 *            the local sequence current value mask.
	 * @throws OdiDomainAssertException
	 *             if pLocalSequenceCurrMask is longer than
	 *             {@link #LOCAL_SEQUENCE_MASK_MAX_LENGTH}.
	 * @see #getLocalSequenceCurrMask()
	 */
	public void setLocalSequenceCurrMask(String pLocalSequenceCurrMask) {
		// The current-value mask is bounded by the same constant as the local sequence mask.
		Assert.isTrue(pLocalSequenceCurrMask == null || pLocalSequenceCurrMask.length() <= LOCAL_SEQUENCE_MASK_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Local sequence current value mask", LOCAL_SEQUENCE_MASK_MAX_LENGTH });
		this.localSequenceCurrMask = pLocalSequenceCurrMask;
	}

	/**
	 * This method returns the local sequence mask.
	 * 
	 * @return the local sequence mask.
	 * @see #setLocalSequenceMask(String)
	 */
	public String getLocalSequenceMask() {
		return localSequenceMask;
	}

	/**
	 * This method returns the local sequence value current mask.
	 * 
	 * @return the local sequence value current mask.
	 * @see #setLocalSequenceCurrMask(String)
	 */
	public String getLocalSequenceCurrMask() {
		return localSequenceCurrMask;
	}

	/**
	 * This method sets the remote sequence mask.
	 * 
	 * @param pRemoteSequenceMask
	 *            the remote sequence mask.
	 * @throws OdiDomainAssertException
	 *             if pRemoteSequenceMask is longer than
	 *             {@link #REMOTE_SEQUENCE_MASK_MAX_LENGTH}.
	 * @see #getRemoteSequenceMask()
	 */
	public void setRemoteSequenceMask(String pRemoteSequenceMask) {
		Assert.isTrue(pRemoteSequenceMask == null || pRemoteSequenceMask.length() <= REMOTE_SEQUENCE_MASK_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Remote sequence mask", REMOTE_SEQUENCE_MASK_MAX_LENGTH });
		this.remoteSequenceMask = pRemoteSequenceMask;
	}

	/**
	 * This method returns the remote sequence mask.
	 * 
	 * @return the remote sequence mask.
	 * @see #setRemoteSequenceMask(String)
	 */
	public String getRemoteSequenceMask() {
		return remoteSequenceMask;
	}

	/**
	 * This method sets the remote sequence current value mask.
	 * 
	 * @param pRemoteSequenceCurrMask
	 *            the remote sequence current value mask.
	 * @throws OdiDomainAssertException
	 *             if pRemoteSequenceCurrMask is longer than
	 *             {@link #REMOTE_SEQUENCE_MASK_MAX_LENGTH}.
	 * @see #getRemoteSequenceCurrMask()
	 */
	public void setRemoteSequenceCurrMask(String pRemoteSequenceCurrMask) {
		// The remote current-value mask is bounded by the same constant as the remote sequence
		// mask.
		Assert.isTrue(pRemoteSequenceCurrMask == null || pRemoteSequenceCurrMask.length() <= REMOTE_SEQUENCE_MASK_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Remote sequence current value mask", REMOTE_SEQUENCE_MASK_MAX_LENGTH });
		this.remoteSequenceCurrMask = pRemoteSequenceCurrMask;
	}

	/**
	 * This method returns the remote sequence current value mask.
	 * 
	 * @return the remote sequence current value mask.
	 * @see #setRemoteSequenceCurrMask(String)
	 */
	public String getRemoteSequenceCurrMask() {
		return remoteSequenceCurrMask;
	}

	/**
	 * No security container is returned for this entity.
	 */
	public IRepositoryEntity getSecurityContainer() {
		return null;
	}

	/**
	 * This method returns a collection of flex field values objects.
	 * 
	 * @return the flexFieldValues
	 */
	public Collection<IFlexFieldValue> getFlexFieldsValues() {
		return flexFieldValueManager.getFlexFieldValues();
	}

	public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder) {
		flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
	}

	/**
	 * This method returns the first logical schema that points to current
	 * physical schema and match with the given context.
	 * 
	 * @param pContext
	 *            given context.
	 * @return first matching logical schema. May return null if such a schema
	 *         did not exist.
	 */
	public OdiLogicalSchema getLogicalSchema(OdiContext pContext) {
		Assert.notNull(pContext, "pContext");
		final OdiTechnology techno = getTechnology();
		Collection<OdiLogicalSchema> logSchemas = techno.getLogicalSchemas();
		// Every logical schema of the technology is scanned. The first one whose physical schema
		// for the given context equals this object wins.
		for (Iterator<OdiLogicalSchema> i = logSchemas.iterator(); i.hasNext();) {
			OdiLogicalSchema logSchema = i.next();
			OdiPhysicalSchema physSchema = logSchema.getPhysicalSchema(pContext);
			// The null check covers logical schemas that have no physical mapping in the given
			// context.
			if (physSchema != null && physSchema.equals(this)) {
				return logSchema;
			}
		}
		// No matching logical schema
		return null;
	}

	public String getDomainInterfaceType() {
		return IPhysicalSchema.class.getName();
	}

	public String getQualifiedName() {
		// For a computed name, the server name appears twice. For example, "SRV" and "SRV.CAT"
		// give "SRV.SRV.CAT".
		return getDataServer().getName() + "." + getName();
	}

	/**
	 * The context is ignored, because a physical schema belongs to a single data server.
	 */
	public OdiDataServer getDataServer(IContext context) {
		return getDataServer();
	}

	public ILogicalSchema getLogicalSchema() throws AdapterException {
		return null;
	}

	public IContext getContext() {
		return null;
	}

	public void setContext(IContext context) throws AdapterException {
		return;
	}

	/**
	 * As a location, a physical schema resolves to itself in every context.
	 */
	public IPhysicalSchema getPhysicalSchema() throws AdapterException {
		return this;
	}

	public void setPhysicalSchema(IPhysicalSchema physSchema) throws AdapterException {
		// The physical schema of this location is fixed and cannot be replaced, so this always
		// throws.
		throw new AdapterException("Cannot set physical schema for existing physical schema location.");
	}

	public boolean locationEquals(ILocation otherLocation) throws AdapterException {
		// Two locations are equal when the other location's physical schema is this object.
		return equals(otherLocation.getPhysicalSchema());
		
	}

	public String getExecutableLocationName() {
		return getDataServer().getName();
	}

	public boolean executableLocationEquals(ILocation otherLocation, IContext context) throws AdapterException {
		// A null location is never equal. Otherwise, the locations match by data server, not by
		// schema.
		if (otherLocation == null) {
			return false;
		}
		return getDataServer(context).equals(otherLocation.getDataServer(context));
	}

	/**
	 * A physical schema is already concrete, so it is never unresolved and resolveLocation has
	 * nothing to do.
	 */
	public boolean isUnresolvedLocation() {
		return false;
	}

	public void resolveLocation(AdapterBase adapter) throws AdapterException {		
	}

	public void setLogicalSchema(ILogicalSchema logSchema) throws AdapterException {		
	}

	/**
	 * 
	 * This method returns the unique tag character encoding
	 * 
	 * @return unique tag character encoding
	 * @see #setUniqueTagCharacterEncoding(String)
	 */
	public String getUniqueTagCharacterEncoding() {
		// An empty or null value falls back to the technology's encoding, so clearing it restores
		// the technology default.
		if (SnpsStringTools.hasLenght(uniqueTagCharacterEncoding)) {
			return uniqueTagCharacterEncoding;
		} else {
			return getTechnology().getUniqueTagCharacterEncoding();
		}
	}

	/**
	 * This method sets the unique tag character encoding
	 * 
	 * @param pUniqueTagCharacterEncoding
	 *            unique tag encoding
	 * @throws OdiDomainAssertException
	 *             if pUniqueTagCharacterEncoding is longer than
	 *             {@link #UNIQUE_TAG_CHARACTER_ENCODING_MAX_LENGTH}.
	 * @see #getUniqueTagCharacterEncoding()
	 */
	public void setUniqueTagCharacterEncoding(String pUniqueTagCharacterEncoding) {
		// Null skips the length check and clears the local override.
		if (pUniqueTagCharacterEncoding != null) {
			Assert.isTrue(pUniqueTagCharacterEncoding.length() <= UNIQUE_TAG_CHARACTER_ENCODING_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "pUniqueTagCharacterEncoding", UNIQUE_TAG_CHARACTER_ENCODING_MAX_LENGTH });
		}
		uniqueTagCharacterEncoding = pUniqueTagCharacterEncoding;
	}

	public IPhysicalSchema getPhysicalSchema(IContext context) throws AdapterException {
		return this;
	}

	public OggProcessType getOggProcessType() {
		return oggProcessType;
	}

	/**
	 * The GoldenGate process settings from here down are stored without any validation. Null is
	 * accepted for every object type.
	 */
	public void setOggProcessType(OggProcessType pOggProcessType) {
		this.oggProcessType = pOggProcessType;
	}

	public String getLocalTrailFilePath() {
		return localTrailFilePath;
	}
	
	public void setLocalTrailFilePath(String pLocalTrailFilePath) {
		this.localTrailFilePath = pLocalTrailFilePath;
	}

	public String getRemoteTrailFilePath() {
		return remoteTrailFilePath;
	}

	public void setRemoteTrailFilePath(String pRemoteTrailFilePath) {
		this.remoteTrailFilePath = pRemoteTrailFilePath;
	}

	public Integer getTrailFileSize() {
		return trailFileSize;
	}

	public void setTrailFileSize(Integer pTrailFileSize) {
		this.trailFileSize = pTrailFileSize;
	}

	public boolean isPassThru() {
		return passThru;
	}

	public void setPassThru(boolean pPassThru) {
		this.passThru = pPassThru;
	}

	public boolean isReportFetch() {
		return reportFetch;
	}

	public void setReportFetch(boolean pReportFetch) {
		this.reportFetch = pReportFetch;
	}

	public Integer getExtractBufferSize() {
		return extractBufferSize;
	}

	public void setExtractBufferSize(Integer pExtractBufferSize) {
		this.extractBufferSize = pExtractBufferSize;
	}

	public Integer getReportCountFrequency() {
		return reportCountFrequency;
	}

	public void setReportCountFrequency(Integer pReportCountFrequency) {
		this.reportCountFrequency = pReportCountFrequency;
	}

	public OggReportCountFrequencyUnit getReportCountFrequencyUnit() {
		return reportCountFrequencyUnit;
	}

	public void setReportCountFrequencyUnit(OggReportCountFrequencyUnit pReportCountFrequencyUnit) {
		this.reportCountFrequencyUnit = pReportCountFrequencyUnit;
	}

	public String getAdditionalOption() {
		return additionalOption;
	}

	public void setAdditionalOption(String pAdditionalOption) {
		this.additionalOption = pAdditionalOption;
	}

	public String getDefinitionFilePath() {
		return definitionFilePath;
	}

	public void setDefinitionFilePath(String pDefinitionFilePath) {
		this.definitionFilePath = pDefinitionFilePath;
	}

	public String getDiscardFilePath() {
		return discardFilePath;
	}

	public void setDiscardFilePath(String pDiscardFilePath) {
		this.discardFilePath = pDiscardFilePath;
	}

	public boolean isTargetDuplicatesAllowed() {
		return targetDuplicatesAllowed;
	}

	public void setTargetDuplicatesAllowed(boolean pTargetDuplicatesAllowed) {
		this.targetDuplicatesAllowed = pTargetDuplicatesAllowed;
	}

	public boolean isReportDetail() {
		return reportDetail;
	}

	public void setReportDetail(boolean pReportDetail) {
		this.reportDetail = pReportDetail;
	}
}
