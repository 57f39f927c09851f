package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A web service policy setting attached to a physical schema, with its configuration parameter
 * name, value and override value.
 */
public class OdiWebServicePolicy extends AbstractRepositoryEntity
{
  private Number wsPolicyId;
  
  private String wsPolicyIdentifier;

  private String wsConfigParamName;

  private String wsConfigParamValue;

  private String wsConfigParamOverrideValue;

  private boolean wsUseDefault;

  private boolean wsPolicyEnabled;
  
  private ValueHolderInterface physicalSchema;
  
  public OdiWebServicePolicy()
  {
    physicalSchema = new ValueHolder();
    // New policies are neither enabled nor set to use the default until set explicitly.
    wsUseDefault = false;
    wsPolicyEnabled = false;
  }

  /**
   * @return the wsPolicyId
   */
  public Number getWsPolicyId()
  {
    return wsPolicyId;
  }

  /**
   * @return the wsPolicyIdentifier
   */
  public String getWsPolicyIdentifier()
  {
    return wsPolicyIdentifier;
  }

  /**
   * @param wsPolicyIdentifier the wsPolicyIdentifier to set
   */
  public void setWsPolicyIdentifier(String wsPolicyIdentifier)
  {
    this.wsPolicyIdentifier = wsPolicyIdentifier;
  }

  /**
   * @return the wsConfigParamName
   */
  public String getWsConfigParamName()
  {
    return wsConfigParamName;
  }

  /**
   * @param wsConfigParamName the wsConfigParamName to set
   */
  public void setWsConfigParamName(String wsConfigParamName)
  {
    this.wsConfigParamName = wsConfigParamName;
  }

  /**
   * @return the wsConfigParamValue
   */
  public String getWsConfigParamValue()
  {
    return wsConfigParamValue;
  }

  /**
   * @param wsConfigParamValue the wsConfigParamValue to set
   */
  public void setWsConfigParamValue(String wsConfigParamValue)
  {
    this.wsConfigParamValue = wsConfigParamValue;
  }

  /**
   * @return the wsConfigParamOverrideValue
   */
  public String getWsConfigParamOverrideValue()
  {
    return wsConfigParamOverrideValue;
  }

  /**
   * @param wsConfigParamOverrideValue the wsConfigParamOverrideValue to set
   */
  public void setWsConfigParamOverrideValue(String wsConfigParamOverrideValue)
  {
    this.wsConfigParamOverrideValue = wsConfigParamOverrideValue;
  }

  /**
   * @return the wsPolicyEnabled
   */
  public boolean isWsPolicyEnabled()
  {
    return wsPolicyEnabled;
  }

  /**
   * @param wsPolicyEnabled the wsPolicyEnabled to set
   */
  public void setWsPolicyEnabled(boolean wsPolicyEnabled)
  {
    this.wsPolicyEnabled = wsPolicyEnabled;
  }

  /**
   * @return the wsUseDefault
   */
  public boolean isWsUseDefault()
  {
    return wsUseDefault;
  }

  /**
   * @param wsUseDefault the wsUseDefault to set
   */
  public void setWsUseDefault(boolean wsUseDefault)
  {
    this.wsUseDefault = wsUseDefault;
  }

  /**
   * @return the physicalSchema
   */
  public OdiPhysicalSchema getPhysicalSchema()
  {
    // Returns null while no physical schema has been set.
    return (OdiPhysicalSchema) ValueHolderHelper.getValue(this.physicalSchema);
  }

  /**
   * @param physicalSchema the physicalSchema to set
   */
  public void setPhysicalSchema(OdiPhysicalSchema physicalSchema)
  {
    // Sets only this policy's link; the schema's own collections are not updated here.
    this.physicalSchema.setValue(physicalSchema);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Serializable getInternalId()
  {
    return this.getWsPolicyId();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    // Security is checked against the owning physical schema, which is null for a policy with no
    // schema.
    return this.getPhysicalSchema();
  }

}
