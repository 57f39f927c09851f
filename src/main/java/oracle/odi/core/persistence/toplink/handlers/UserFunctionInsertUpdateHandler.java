package oracle.odi.core.persistence.toplink.handlers;

import oracle.odi.domain.project.OdiUserFunction;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

/**
 * Insert or update user functions handler.
 * 
 */
public class UserFunctionInsertUpdateHandler extends DescriptorEventAdapter
{
  /**
   * Inserting user functions handler. Calculate SHA.
   * 
   * @param pEvent
   *        the event.
   */
  public void aboutToInsert(DescriptorEvent pEvent)
  {
    updateSyntaxHash(pEvent);
  }
  
  
  /**
   * Updating user functions handler. Calculate SHA.
   * 
   * @param pEvent
   *        the event.
   */
  public void aboutToUpdate(DescriptorEvent pEvent)
  {
    updateSyntaxHash(pEvent);
  }

  
  /**
   * Stores a hash of the function syntax on insert and update so the hash always matches the
   * current text.
   */
  private void updateSyntaxHash(DescriptorEvent pEvent)
  {
    Object obj = pEvent.getObject();
    if (!(obj instanceof OdiUserFunction)) return;

    OdiUserFunction userFunction = (OdiUserFunction) obj;
    String syntax = userFunction.getFunctionString();
    // A null syntax is hashed as an empty string, so the hash column is never left empty.
    if (syntax == null) syntax = "";
    // Use SHA function:
    pEvent.updateAttributeWithObject("syntaxHash", DigestUtils.shaHex(syntax.toUpperCase().getBytes()));
  }
}
