/*
 * Holds the metadata of one recursion: the model element at its head or tail, the step path of the
 * recursion segment measured from the head, and a flag telling head from tail. Equality and
 * hashing both depend on the same three parts: the flag, the step list and the element's XPath.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel.recursion;

import java.util.Collections;
import java.util.List;

import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXPath;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXmlModelElt;

public class OdiXmlRecursionMetadata
{
  /**
   * The head or tail element of the recursion.
   */
  private OdiXmlModelElt mHeadOrTailModelElt;

  /**
   * The recursion segment path, from the head.
   */
  private List<OdiXPath.Step> mAllSegmentsFromHead;

  private boolean mIsRecursionHead;

  public OdiXmlRecursionMetadata(OdiXmlModelElt pHeadOrTailModelElt, List<OdiXPath.Step> pAllSegmentsFromHead,
      boolean pIsHead)
  {
    this.mHeadOrTailModelElt = pHeadOrTailModelElt;
    this.mAllSegmentsFromHead = pAllSegmentsFromHead;
    this.mIsRecursionHead = pIsHead;
  }

  public OdiXmlModelElt getHeadOrTailElt()
  {
    return this.mHeadOrTailModelElt;
  }

  public List<OdiXPath.Step> getAllSegmentsFromHead()
  {
    // The result is a read-only view, so later changes to the list given to the constructor still
    // show through it.
    return Collections.unmodifiableList(this.mAllSegmentsFromHead);
  }

  @Override
  public String toString()
  {
    return new StringBuilder(this.mHeadOrTailModelElt.toString())
        .append(" with recursion segment [")
        .append(OdiXPath.createXPath(null, this.getAllSegmentsFromHead()).toAbbrString())
        .append(this.isRecursionHead() ? "] head." : "] tail.")
        .toString();
  }

  @Override
  public boolean equals(Object o)
  {
    if (o instanceof OdiXmlRecursionMetadata)
    {
      OdiXmlRecursionMetadata compared = (OdiXmlRecursionMetadata) o;
      // This holds only when both flags agree, so a head never equals a tail with the same
      // segment.
      if ((this.isRecursionHead() && compared.isRecursionHead())
          || ((!this.isRecursionHead()) && (!compared.isRecursionHead())))
      {
        // Elements are compared by XPath rather than identity, so two element objects at the same
        // path compare equal.
        return compared.getAllSegmentsFromHead().equals(this.getAllSegmentsFromHead())
          && compared.getHeadOrTailElt().getXPath().equals(this.getHeadOrTailElt().getXPath());
      }
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Multiplies the element's XPath hash, the hash of an XPath built from the steps, and the
    // flag's Boolean hash (1231 for true, 1237 for false).
    return 17 * this.getHeadOrTailElt().getXPath().hashCode()
      * OdiXPath.createXPath(null, this.getAllSegmentsFromHead()).hashCode()
      * ((Boolean) this.isRecursionHead()).hashCode();
  }

  public boolean isRecursionHead()
  {
    return this.mIsRecursionHead;
  }
}
