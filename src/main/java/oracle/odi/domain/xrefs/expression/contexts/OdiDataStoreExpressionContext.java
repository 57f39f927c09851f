package oracle.odi.domain.xrefs.expression.contexts;

import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsExpressionTag;

import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;

/**
 * Expression Context to be used to provide information to the
 * Expression Helper to compute the expressions to be used to display
 * or to process Expressions in the context of an ODIDataStore.
 */
public final class OdiDataStoreExpressionContext implements IExpressionContext {

  private OdiDataStore mDataStore;
  private String mAlias;

  public OdiDataStoreExpressionContext(OdiDataStore pDataStore) {
    // The data store's default alias must be non-null, or the next constructor rejects it.
    this(pDataStore, pDataStore.getDefaultAlias());
  }

  public OdiDataStoreExpressionContext(OdiDataStore pDataStore, String pAlias) {
    Assert.notNull(pDataStore, "pDataStore");
    Assert.notNull(pAlias, "Alias");

    mDataStore = pDataStore;
    mAlias = pAlias;
  }

  /**
   * Every column is tagged under a single alias, so references to the same data store under
   * another alias are not recognised.
   */
  public SnpsExpressionTag[] getSnpsExpressionTags(SnpsLanguage pSnpsLanguage) {
    ExpressionStringBuilder builder = new ExpressionStringBuilder(pSnpsLanguage);

    for (OdiColumn column : mDataStore.getColumns()) {
      builder.append(column, mAlias);
    }

    return builder.getExpressionTags();
  }

}
