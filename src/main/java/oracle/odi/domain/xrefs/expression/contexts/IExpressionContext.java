package oracle.odi.domain.xrefs.expression.contexts;

import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsExpressionTag;

/**
 * Used to feed an Expression String Helper with the resources avaialbe
 * from a context
 */
public interface IExpressionContext {

  /**
   * Returns the tags that the cross-reference scan should recognise for the given language.
   */
  public SnpsExpressionTag[] getSnpsExpressionTags(SnpsLanguage pSnpsLanguage);
}
