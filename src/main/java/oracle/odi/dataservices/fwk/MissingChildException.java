/*
 * Input error for an expected child that was not found. The message names the child and the parent
 * QName, which QName.toString renders as {namespace}local.
 */
package oracle.odi.dataservices.fwk;

import java.text.MessageFormat;

import javax.xml.namespace.QName;

public class MissingChildException extends InvalidInputMessageException
{
  public MissingChildException(String pChildName, QName pParentElement)
  {
    super(new MessageFormat("{0} is expected in {1} but was not found").format(new Object[]{pChildName,
                                                                                            pParentElement}));
  }
}
