/*
 * Wraps another expression context and memoizes its tags per language. The first request for a
 * language calls the wrapped context through the map's create hook. Later requests return the
 * stored array until resetCache removes that language or clears every entry.
 */
package oracle.odi.domain.xrefs.expression.contexts;

import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsExpressionTag;

import oracle.odi.domain.util.Assert;

import org.springframework.util.CachingMapDecorator;

public class CachingExpressionContextDecorator implements IExpressionContext {

    private IExpressionContext mManagedContext;
    private CachingMapDecorator mCachedTags =
        new CachingMapDecorator() {

            protected Object create(Object pKey) {
                return mManagedContext.getSnpsExpressionTags((SnpsLanguage)pKey);
            }
        };

    public CachingExpressionContextDecorator(IExpressionContext pContext) {
        Assert.notNull(pContext, "pContext");

        mManagedContext = pContext;
    }

    protected IExpressionContext getManagedContext() {
        return mManagedContext;
    }

    public SnpsExpressionTag[] getSnpsExpressionTags(SnpsLanguage pSnpsLanguage) {
        return (SnpsExpressionTag[])mCachedTags.get(pSnpsLanguage);
    }

    /**
     * Lets callers test for a stored entry without triggering the computation that get would
     * perform.
     */
    public boolean isCachePopulated(SnpsLanguage pSnpsLanguage) {
        return mCachedTags.containsKey(pSnpsLanguage);
    }

    public void resetCache(SnpsLanguage pSnpsLanguage) {
        mCachedTags.remove(pSnpsLanguage);
    }

    public void resetCache() {
        mCachedTags.clear();
    }
}
