package oracle.odi.domain.topology;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.impexp.smartie.ISmartExportable;

/**
 * The Class OdiLogicalExtRtEngine.
 */
public class OdiLogicalExtRtEngine extends OdiLogicalAgent implements IMasterOdiEntity, ISmartExportable,
    IAuditableFirstClassObject
{

  /** Engine type of an external runtime engine. */
  private static final String ENGINE_TYPE = "ODI.OZ";

  /**
   * Instantiates a new odi logical ext rt engine.
   */
  private OdiLogicalExtRtEngine()
  {}

  /**
   * Instantiates a new odi logical ext rt engine.
   * 
   * @param name
   *          the name
   */
  public OdiLogicalExtRtEngine(String name)
  {
    super(name);
    // Overrides the engine type after super has validated and set the name, marking this agent as
    // an external runtime engine.
    this.setEngineType(ENGINE_TYPE);
  }
}
