package oracle.odi.domain.xrefs.expression.contexts;

import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsExpressionTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This Expression Context is used to build a compound of other Expression Contexts.
 * In the case of the Expression Contexts contain duplicate, the duplicates won't be
 * removed: it'll be the responsability of the Expression Functions Parsers to deal
 * with them.
 */
public class   CompoundExpressionContext implements IExpressionContext {

   private List<IExpressionContext> mContexts;
   private CachingExpressionContextDecorator mCachedContext = null;

   public CompoundExpressionContext() {
      this(false);
   }

   public CompoundExpressionContext(boolean pIsCachingEnabled) {
      mContexts = new ArrayList<IExpressionContext>();
      if (pIsCachingEnabled) {
         // The decorator wraps this compound itself, and when the cache misses it calls back into
         // getSnpsExpressionTags.
         mCachedContext = new CachingExpressionContextDecorator(this);
      }
   }

   public CompoundExpressionContext(IExpressionContext[] pContexts) {
      this(pContexts, false);
   }

   /**
    * The list is a copy, so later changes to the array are not seen, but each element is shared.
    */
   public CompoundExpressionContext(IExpressionContext[] pContexts, boolean pIsCachingEnabled) {

      // Initialize the list of Expression Contexts
      mContexts = new ArrayList<IExpressionContext>(pContexts.length);
      // Copy the array of contexts into the list
      mContexts.addAll(Arrays.asList(pContexts));

      if (pIsCachingEnabled) {
         mCachedContext = new CachingExpressionContextDecorator(this);
      }
   }

   /**
    * Tags from all contexts are concatenated in list order, duplicates included.
    */
   public SnpsExpressionTag[] getSnpsExpressionTags(SnpsLanguage pSnpsLanguage) {

      // If the current Context is caching its Expression TAG, we first look into the Cache
      if ((mCachedContext != null) && (mCachedContext.isCachePopulated(pSnpsLanguage))) {
         // This path is taken only once the cache already holds the language. Nothing here fills
         // the cache, so when it is empty every call rebuilds the tags from the contexts.
         return mCachedContext.getSnpsExpressionTags(pSnpsLanguage);
      }
      
      Collection<SnpsExpressionTag> tags = new ArrayList<SnpsExpressionTag>();

      Iterator<IExpressionContext> iter = mContexts.iterator();

      // Iterate through the list of Expression contexts and get the Expression Tags
      // from each context
      while (iter.hasNext()) {
         IExpressionContext ctx = iter.next();

         tags.addAll(Arrays.asList(ctx.getSnpsExpressionTags(pSnpsLanguage)));
      }

      return tags.toArray(new SnpsExpressionTag[0]);
   }

   /** Add the given Expression Context to the list of compound Expression Contexts.
    * By default, the given Expression Context will be added at the end of the list.
    * @param pContext Expression Context to add
    */
   public void addExpressionContext(IExpressionContext pContext) {
      mContexts.add(pContext);
   }

   /** Set the given Expression Context at the specified index in the list of compound Expression Contexts,
    * replacing the Expression Context previously located at that position.
    * @param pIndex Position where to set the Expression Context into the compound Expression Context
    * @param pContext Expression Context to set
    */
   public void setExpressionContext(int pIndex, IExpressionContext pContext) {
      // Throws IndexOutOfBoundsException unless 0 <= pIndex < count.
      mContexts.set(pIndex, pContext);
   }

   /** Get the number of Expression Contexts included into the compound Expression Context
    * @return number of Expression Contexts
    */
   public int getExpressionContextCount() {
      return mContexts.size();
   }

   /**
    * Get the Expression Context located at the speficied index
    * @param pIndex Index from which to get the Expression Context
    */
   public IExpressionContext getExpressionContext(int pIndex) {
      return mContexts.get(pIndex);
   }

}
