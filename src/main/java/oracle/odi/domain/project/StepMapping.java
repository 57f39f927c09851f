/*
 * Binds a package step to a mapping, keeping three lazily loaded holders: the real mapping, an
 * optional shortcut to it, and the physical design to run. The public constructor stores the
 * shortcut, or a default physical design, before it stores the real mapping. setPhysicalDesign
 * checks the design against getMapping(), so the mapping must be stored before a non-null design
 * is set. The getters unwrap the holders with ValueHolderHelper, and the deployment spec is
 * derived from the stored physical design.
 */
package oracle.odi.domain.project;

import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.physical.DeploymentSpec;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
 * This class represents a step that executes a mapping object.
 */
public class StepMapping
  extends Step
{
  /********
   * hidden constructor
   ********/
  protected StepMapping()
  {
    action="M";
  }
  
  
  /********
   * creates a new mapping step
   ********/
  public StepMapping(OdiPackage pPackage, Mapping pMapping, String pName)
  {
    super(pPackage, pName);

    // A shortcut is recorded as such and gets no default physical design; a plain mapping gets its
    // first physical design instead.
    if( pMapping.isShortcut() )
    {
      setMappingShortcut( pMapping );
    }
    else
    {
      // This writes the design holder directly, so no ownership check against getMapping() runs
      // here.
      setDefaultDeploySpec( pMapping );
    }

    // getRealObject resolves a shortcut to its target, so the mapping holder keeps the real
    // mapping while the shortcut holder keeps the shortcut.
    setMapping(pMapping.getRealObject());
    action="M";
  }


  /********
   * hidden constructor
   ********/
  protected StepMapping(OdiPackage pPackage, String pName)
  {
    super(pPackage, pName);
  }


  /********
   * returns the mapping of the step
   ********/
  public Mapping getMapping()
  {
    return (Mapping)ValueHolderHelper.getValue(mapping);
  }
  

  /**
   * set the first physical design as default one
   */
  protected void setDefaultDeploySpec( Mapping pMapping )
  {
    List<MapPhysicalDesign> deploySpecs = pMapping.getPhysicalDesigns();
    // A null or empty list leaves the design unset; with three designs, index 0 is chosen.
    if( deploySpecs != null && deploySpecs.size() > 0 )
    {
      deploymentSpec.setValue(deploySpecs.get(0));
    }
  }


  /********
   * sets the mapping of this step
   ********/
  protected void setMapping(Mapping pMapping)
  {
    Assert.notNull(pMapping, "Mapping");
    
    // A mapping whose project differs from the project of the parent package's folder fails this
    // assertion with the given message key.
    Assert.isTrue(pMapping.getFolder().getProject().equals(getParentPackage().getParentFolder().getProject()), Messages.ERR_PACKAGE_MAPPING_MUST_BE_OWNED_BY_THE_SAME_PROJECT);
    
    mapping.setValue(pMapping);
  }


  public DeploymentSpec getDeploymentSpec()
  {
    return DeploymentSpec.getDeploymentSpec(getPhysicalDesign());
  }


  public MapPhysicalDesign getPhysicalDesign()
  {
    return (MapPhysicalDesign)ValueHolderHelper.getValue(deploymentSpec);
  }


  public void setDeploymentSpec(DeploymentSpec pPhysicalDesign)
  {
    // Only the physical design is stored, so a null argument throws NullPointerException here.
    setPhysicalDesign(pPhysicalDesign.getPhysicalDesign());
  }


  public void setPhysicalDesign(MapPhysicalDesign pPhysicalDesign)
  {
    // A null design clears the holder without a check; a non-null one must belong to the mapping
    // already stored.
    if( pPhysicalDesign!=null )
    {
      Assert.isTrue(pPhysicalDesign.getMapping().equals(getMapping()),
          Messages.ERR_DEPLOYMENT_SPEC_MUST_BE_OWNED_BY_THE_MAPPING);
    }
    deploymentSpec.setValue(pPhysicalDesign);
  }


  /********
   * returns the shortcut of the Mapping
   ********/
  public Mapping getMappingShortcut()
  {
    return (Mapping)ValueHolderHelper.getValue(mappingShortcut);
  }


  /********
   * sets the shortcut of the package mapping
   ********/
  protected void setMappingShortcut(Mapping pMapping)
  {
    // A null shortcut skips the project check and clears the holder.
    if( pMapping != null )
    {
      Assert.isTrue(pMapping.getFolder().getProject().equals(getParentPackage().getParentFolder().getProject()), Messages.ERR_PACKAGE_MAPPING_MUST_BE_OWNED_BY_THE_SAME_PROJECT);
    }

    mappingShortcut.setValue(pMapping);
  }


}
