/*
 * Supplies the expression tags for every global variable, sequence and user function returned by
 * three finders, built with ExpressionStringBuilder in that order. When the entity manager is
 * TopLink-based and its session yields a security manager, each list is first reduced to the
 * objects the session may read. Otherwise all globals are used. The finders are queried again on
 * every call.
 */
package oracle.odi.domain.xrefs.expression.contexts;

import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsExpressionTag;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiSequenceFinder;
import oracle.odi.domain.project.finder.IOdiUserFunctionFinder;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;

public final class GlobalExpressionContext implements IExpressionContext {

  private IOdiVariableFinder mOdiVariableFinder;
  private IOdiSequenceFinder mOdiSequenceFinder;
  private IOdiUserFunctionFinder mOdiUserFunctionFinder;
  private IOdiEntityManager mOdiEntityManager = null;
  
  /**
   * The finders are looked up from the entity manager by entity class and cast to the finder
   * interfaces, so this manager must not be null and must return finders of those types.
   */
  public GlobalExpressionContext(IOdiEntityManager pOdiEntityManager) {
    this((IOdiVariableFinder)pOdiEntityManager.getFinder(OdiVariable.class),
         (IOdiSequenceFinder)pOdiEntityManager.getFinder(OdiSequence.class), 
         (IOdiUserFunctionFinder)pOdiEntityManager.getFinder(OdiUserFunction.class),
          pOdiEntityManager);
  }

  /**
   * Only the entity manager may be null here; it serves only to look for a security manager.
   */
  public GlobalExpressionContext(IOdiVariableFinder pOdiVariableFinder, 
                                 IOdiSequenceFinder pOdiSequenceFinder, 
                                 IOdiUserFunctionFinder pOdiUserFunctionFinder,
                                 IOdiEntityManager pOdiEntityManager) {
    Assert.notNull(pOdiUserFunctionFinder, "pOdiUserFunctionFinder");
    Assert.notNull(pOdiVariableFinder, "pOdiVariableFinder");
    Assert.notNull(pOdiSequenceFinder, "pOdiSequenceFinder");

    mOdiVariableFinder = pOdiVariableFinder;
    mOdiSequenceFinder = pOdiSequenceFinder;
    mOdiUserFunctionFinder = pOdiUserFunctionFinder;
    mOdiEntityManager = pOdiEntityManager;
  }

  public SnpsExpressionTag[] getSnpsExpressionTags(SnpsLanguage pSnpsLanguage) {
    ExpressionStringBuilder builder = new ExpressionStringBuilder(pSnpsLanguage);
    
    // The security manager stays null for any other entity manager type, or when the session
    // yields none, and then no read filtering applies.
    oracle.odi.core.security.SecurityManager secuMgr = null;
    if (mOdiEntityManager instanceof ITopLinkOdiEntityManager) {
      secuMgr = SecurityHelper.findSecurityManagerFromSession(((ITopLinkOdiEntityManager)mOdiEntityManager).getServerSession());
    }

    for (Object obj : (secuMgr != null ? secuMgr.filterOnReadPermission(mOdiVariableFinder.findAllGlobals()) : mOdiVariableFinder.findAllGlobals())) {
      OdiVariable var = (OdiVariable)obj;

      // Each variable is appended under all four combinations of the two flags, giving four tags
      // per variable.
      builder.append(var, true, false)
             .append(var, false, false)
             .append(var, false, true)
             .append(var, true, true);
    }

    for (Object obj : (secuMgr != null ? secuMgr.filterOnReadPermission(mOdiSequenceFinder.findAllGlobals()) : mOdiSequenceFinder.findAllGlobals())) {
      OdiSequence seq = (OdiSequence)obj;
      
      // The comparison is exact and case-sensitive, and a null type counts as not native.
      boolean isNative = "NATIVE".equals(seq.getSequenceType());
      // Sequences get the same four combinations plus two entries that also pass the native flag,
      // six tags each.
      builder.append(seq, true, false)
             .append(seq, false, false)
             .append(seq, false, true)
             .append(seq, true, true)
             .append(seq, isNative, true, true)
             .append(seq, isNative, false, true);
    }

    if (mOdiUserFunctionFinder != null) {
      for (Object obj : (secuMgr != null ? secuMgr.filterOnReadPermission(mOdiUserFunctionFinder.findAllGlobals()) : mOdiUserFunctionFinder.findAllGlobals())) {
        OdiUserFunction ufunc = (OdiUserFunction)obj;
        
        builder.append(ufunc);
      }
    }

    return builder.getExpressionTags();
  }
  
}
