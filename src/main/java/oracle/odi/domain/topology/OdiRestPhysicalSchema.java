package oracle.odi.domain.topology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
 * REST physical schema: owns the REST operations of a data server, with names unique within the
 * schema.
 */
public class OdiRestPhysicalSchema extends AbstractOdiWsBasePhysicalSchema {

  private static final String PARAMETER_OPERATION = "restOperation";
  private static final String PARENT_PSCHEMA = "OdiRestPhysicalSchema";

  private List<OdiRestOperation> restOperations;
  
  /**
   * Orders by position, then by name when positions are equal, so operations sharing a position
   * still sort in a stable order.
   */
  public static Comparator<OdiRestOperation> BY_POSITION_ODI_REST_OPERATION_COMPARATOR =
      new Comparator<OdiRestOperation>() {
      @Override
      public int compare(OdiRestOperation pRestOpr1, OdiRestOperation pRestOpr2) {
        if (pRestOpr1.getPosition() == pRestOpr2.getPosition()) {
          String name1 = pRestOpr1.getName();
          String name2 = pRestOpr2.getName();
          return name1.compareTo(name2);
        }
        return new Integer(pRestOpr1.getPosition()).compareTo(pRestOpr2.getPosition());

      }
    };
    
   // Maximum position to be given to a Rest Operation
   private static final int POSITION_MAX_VALUE = 999;

  /**
   * Default constructor.
   */
  protected OdiRestPhysicalSchema() {
    this.restOperations = new ArrayList();
  }

  /**
   * Creates an instance of OdiRestPhysicalSchema
   *
   * @param pDataServer Data server which is the parent of this physical schema
   */
  public OdiRestPhysicalSchema(OdiDataServer pDataServer) {
    super(pDataServer);
    this.restOperations = new ArrayList();
  }

  /**
   * @return List of ODI Rest Operation belonging to the physical schema
   */
  public List<OdiRestOperation> getRestOperations() {
    // Sorts the stored list in place on each call, so the internal order always follows the
    // comparator after this runs.
    Collections.sort(this.restOperations, BY_POSITION_ODI_REST_OPERATION_COMPARATOR);
    return Collections.unmodifiableList(this.restOperations);
  }
    
  

  /**
   * Add a Rest Operation to Physical data schema
   * @param restOperation Rest operation to add
   */
  public void addRestOperation(OdiRestOperation restOperation) {
    Assert.notNull(restOperation, "restOperation");
    
    // Uniqueness is checked before the same-parent shortcut, so re-adding an operation already in
    // this schema fails on its own name.
    Assert.isTrue(this.isUniqueOperation(restOperation), Messages.ERR_INVALID_REST_OPERATION,
      new Object[] { restOperation.getName(), this.getName() });

    if (restOperation.getParentRestPhysicalSchema() != null) {
      if (restOperation.getParentRestPhysicalSchema().equals(this)) // operation is already in the
                                                                     // right collection
        return;
      // Moving an operation takes it out of the old schema's list so it is held by only one
      // schema.
      restOperation.getParentRestPhysicalSchema().restOperations.remove(restOperation);
    }

    restOperation.setParentRestPhysicalSchema(this);
    this.restOperations.add(restOperation);
  }

  /**
   * Remove an Rest Operation from Physical schema
   * @param restOperation Rest operation to remove
   */
  public void removeRestOperation(OdiRestOperation restOperation) {
    Assert.notNull(restOperation, "restOperation");
    Assert.isTrue(restOperation.getParentRestPhysicalSchema() != null &&
                  restOperation.getParentRestPhysicalSchema().equals(this),
                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                  new Object[] { PARAMETER_OPERATION, PARENT_PSCHEMA });
    this.restOperations.remove(restOperation);
    restOperation.setParentRestPhysicalSchema(null);
  }
  
  /**
   * Remove an ODI rest operation from Physical schema
   * @param restOperationName Rest operation name 
   */
  public void removeRestOperation(String restOperationName) {
    // Removes only the first match by name and throws if none matches; the removed operation's
    // parent link is cleared.
    Iterator<OdiRestOperation> operationItr = this.restOperations.iterator();
    while (operationItr.hasNext()) {
      OdiRestOperation operation = operationItr.next();
      if (operation.getName().equals(restOperationName)) {
        operationItr.remove();
        operation.setParentRestPhysicalSchema(null);
        return;
      }
    }
    throw new DomainRuntimeException(Messages.ERR_NO_REST_OPERATION_WITH_GIVEN_NAME,
                                     restOperationName, this.getName());

  }
  
  /**
   * Check to see if no operation of this physical schema has the same name.
   *
   * @param restOperation
   *
   * @return true, if the name is unique.
   */
  private boolean isUniqueOperation(OdiRestOperation restOperation) {

    Iterator<OdiRestOperation> operationItr = this.restOperations.iterator();
    while (operationItr.hasNext()) {
      OdiRestOperation operation = operationItr.next();
      if (restOperation.getName().equals(operation.getName()))
        return false;
    }

    return true;
  }
  
  /**
   * Renumber the positions of all the Rest Operations of this physical schema.
   *
   */
  public List<OdiRestOperation> renumberPositions() {

    // Works on the sorted live list, so position changes made here are visible through the schema.
    List<OdiRestOperation> pOperations = this.getRestOperations();

    if (pOperations.isEmpty()) {
      return pOperations;
    }

    int lastPosition = pOperations.get(0).getPosition();
    // Positions start at the first operation's value, or at 1 if it is 0. Example: 0,0,5 becomes
    // 1,2,5; 3,3,3 becomes 3,4,5.
    int nextPosition = (lastPosition == 0) ? 1 : lastPosition;

    OdiRestOperation opr = null;

    for (int i = 0; i < pOperations.size(); i++) {

      opr = pOperations.get(i);

      // Only positions that collide with or fall behind the previous one are moved; later gaps are
      // kept.
      if ((opr.getPosition() <= lastPosition) && (opr.getPosition() != nextPosition)) {
        opr.setPosition(nextPosition);
      }

      lastPosition = opr.getPosition();
      nextPosition = lastPosition + 1;
    }

    // If the last position passes 999, everything is renumbered 10, 20, 30 and so on.
    if (opr.getPosition() > POSITION_MAX_VALUE) {
      pOperations = reassignPositions(pOperations);
    }

    return pOperations;
  }

  /**
   * Start by 10 and increment 10 for each step.
   *
   * @param pOperations List<OdiRestOperation>
   *
   * @return List<OdiRestOperation>
   */
  private List<OdiRestOperation> reassignPositions(List<OdiRestOperation> pOperations) {
    if (pOperations.isEmpty()) {
      return pOperations;
    }

    // Example: four operations get positions 10, 20, 30 and 40.
    int positionCounter = 10;
    for (int i = 0; i < pOperations.size(); i++) {
      OdiRestOperation option = pOperations.get(i);
      option.setPosition(positionCounter);
      positionCounter = positionCounter + 10;
    }

    return pOperations;
  }

}
