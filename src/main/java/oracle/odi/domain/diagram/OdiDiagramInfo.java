package oracle.odi.domain.diagram;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of ODI Diagram within the ODI repository. 
 * 
 */
public final class OdiDiagramInfo extends AbstractOdiEntity
{
    /**
     * Constructor
     * 
     */
    private OdiDiagramInfo() {
    }


  private String name;
  
  /**
   * The description is kept in a value holder and read as text through WorkText, unlike the name.
   */
  private ValueHolderInterface description = new ValueHolder();

  /**
   * Id (in Designer). Read-only
   */
  private Number diagramId;
  
  /**
   * The sub-model containing this diagram. Read-only
   */
  private AbstractOdiSubModel relatedSubModel;


  /**
   * {@inheritDoc}
   */
  public Serializable getInternalId()
  {
    // The internal id is the diagram id, so it is null until one has been assigned.
    return getDiagramId();
  }

  /**
   * {@inheritDoc}
   */
  public IRepositoryEntity getSecurityContainer()
  {
    // Always null: a diagram has no security container of its own.
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  public String getName()
  {
    return this.name;
  }


  /**
   * @return The user-defined description of this diagram.
   */  
  public String getDescription()
  {
    return WorkText.getText(description);
  }  

  /**
   * @return The Id (in Designer) of this diagram.
   */  
  public Number getDiagramId()
  {
    return this.diagramId;
  }


  /**
   * @return The sub-model containing this diagram.
   */  
  public AbstractOdiSubModel getRelatedSubModel()
  {
    return this.relatedSubModel;
  }
  
  public OdiModel getRelatedModel()
  {
      // Null when no sub-model is set. Otherwise the model is reached through the sub-model, which
      // also covers diagrams on a top-level model.
      if(getRelatedSubModel()!=null)
          return getRelatedSubModel().getModel();
      else
        return null;
  }
  
}
