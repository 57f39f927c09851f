package oracle.odi.domain.topology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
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

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Domain Class OdiLogicalSchema
 */
public class OdiLogicalSchema extends AbstractOdiEntity implements ILogicalSchema, IMasterOdiEntity, IFlexFieldUser,
    IExportable, ISmartExportable, IAuditableFirstClassObject
{

  /** Property logicalSchemaId. */
  private Number logicalSchemaId;

  /** Property name. */
  private String name;

  public enum OggProcessType
  {
    /**
     * Each constant carries a one-letter code, returned by toString, e.g. REPLICAT gives "R".
     */
    EXTRACT("E"), REPLICAT("R");

    private String stringValue;

    OggProcessType(String pStringValue)
    {
      this.stringValue = pStringValue;
    }

    public String toString()
    {
      return this.stringValue;
    }
  };

  /** logicalSchemaDetail. */
  private ValueHolderInterface technology = new ValueHolder();;

  /** logicalSchemaDetail. */
  private List<OdiContextualSchemaMapping> contextualSchemaMappings = new ArrayList<OdiContextualSchemaMapping>();

  /** logicalSchemaDetail. */
  private ValueHolderInterface targetDatabaseLogicalSchema = new ValueHolder();;

  /** logicalSchemaDetail. */
  private OggProcessType oggProcessType;

  /** Flex fields overriden values. */
  private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();

  /** Flex field value manager. */
  private FlexFieldValueManager flexFieldValueManager = new MasterFlexFieldValueManager(this)
  {

    // Flex fields for this schema are drawn from its single technology only.
    @Override
    protected Collection<OdiTechnology> getUserTechnologies()
    {
      return Arrays.asList(OdiLogicalSchema.this.getTechnology());
    }

    @Override
    protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues()
    {
      // Returns the live list so the manager's changes to overridden values land on this schema.
      return OdiLogicalSchema.this.overridenFlexFieldValues;
    }

  };

  /**
   * Instantiates a new odi logical schema.
   */
  private OdiLogicalSchema()
  {}

  /**
   * Instantiates a new odi logical schema.
   * 
   * @param pTechnology
   *          the technology
   * @param pName
   *          the name
   */
  public OdiLogicalSchema(OdiTechnology pTechnology, String pName)
  {
    Assert.notNull(pTechnology, "pTechnology");
    // The technology registers this schema, which is expected to set the technology
    // back-reference; it happens before the name check, so a blank name fails after registration.
    pTechnology.addLogicalSchema(this);
    this.setName(pName);
  }

  public Serializable getInternalId()
  {
    return this.getLogicalSchemaId();
  }

  public IRepositoryEntity getSecurityContainer()
  {
    return null;
  }

  /**
   * Gets the logical schema id.
   * 
   * @return the logical schema id
   */
  public Number getLogicalSchemaId()
  {
    return this.logicalSchemaId;
  }

  /**
   * Gets the technology.
   * 
   * @return the technology
   */
  public OdiTechnology getTechnology()
  {
    return (OdiTechnology) ValueHolderHelper.getValue(this.technology);
  }

  /**
   * Adds the contextual schema mapping.
   * 
   * @param pContextualSchemaMapping
   *          the contextual schema mapping
   */
  protected void addContextualSchemaMapping(OdiContextualSchemaMapping pContextualSchemaMapping)
  {
    Assert.notNull(pContextualSchemaMapping, "pContextualSchemaMapping");
    // A mapping may belong to only one logical schema; attaching one already owned is refused.
    Assert.isTrue(pContextualSchemaMapping.getLogicalSchema() == null,
                  Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS,
                  new Object[] {"pContextualSchemaMapping", "OdiLogicalSchema" });
    pContextualSchemaMapping.setLogicalSchema(this);
    this.contextualSchemaMappings.add(pContextualSchemaMapping);
  }

  /**
   * Sets the technology.
   * 
   * @param pTechnology
   *          the new technology
   */
  protected void setTechnology(OdiTechnology pTechnology)
  {
    this.technology.setValue(pTechnology);
  }

  public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder)
  {
    flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
  }

  public Collection<IFlexFieldValue> getFlexFieldsValues()
  {
    return flexFieldValueManager.getFlexFieldValues();
  }

  /**
   * Return the physical schema corresponding to this context
   * 
   * @param pContext
   *          the context
   * @return physical schema
   */
  public OdiPhysicalSchema getPhysicalSchema(IContext pContext)
  {
    Assert.notNull(pContext, "pContext");

    // Only the first denied mapping's exception is kept; later ones are dropped.
    boolean isPermissionDeniedExceptionOccurred = false;
    PermissionDeniedException pe = null;
    for (OdiContextualSchemaMapping contextualSchemaMapping : this.contextualSchemaMappings)
    {
      try
      {
        // A match returns at once, even if earlier mappings were denied, so a visible mapping
        // always wins.
        if (contextualSchemaMapping.getContext().equals(pContext))
        {
          return contextualSchemaMapping.getPhysicalSchema();
        }
      }
      // Handle permission denied in case of mappings with invisible context
      catch (PermissionDeniedException e)
      {
        if (!isPermissionDeniedExceptionOccurred)
        {
          isPermissionDeniedExceptionOccurred = true;
          pe = e;
        }
      }
    }

    // if a pe was thrown we need to rethrow it
    if (pe != null)
    {
      // Reached only when nothing matched; rethrowing makes "no mapping" distinguishable from
      // "mapping exists but its context is not visible".
      throw pe;
    }

    // if no pe was thrown, no mappings in this context was found
    // return null
    return null;
  }

  @Override
  public String getDomainInterfaceType()
  {
    return ILogicalSchema.class.getName();
  }

  @Override
  public String getQualifiedName()
  {
    return getName(); // A logical schema is a first level object and hence qualified name is same as the name
  }

  /**
   * Gets the name.
   * 
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the name.
   * 
   * @param pName
   *          the new name
   */
  public void setName(String pName)
  {
    Assert.hasText(pName, "pName");
    this.name = pName;
  }

  public OdiLogicalSchema getTargetDatabaseLogicalSchema()
  {
    // Reads the holder directly rather than through ValueHolderHelper as the technology getter
    // does.
    return (OdiLogicalSchema) this.targetDatabaseLogicalSchema.getValue();
  }

  public void setTargetDatabaseLogicalSchema(OdiLogicalSchema pTargetDatabaseLogicalSchema)
  {
    this.targetDatabaseLogicalSchema.setValue(pTargetDatabaseLogicalSchema);
  }

  public OggProcessType getOggProcessType()
  {
    return oggProcessType;
  }

  public void setOggProcessType(OggProcessType pOggProcessType)
  {
    this.oggProcessType = pOggProcessType;
  }

}
