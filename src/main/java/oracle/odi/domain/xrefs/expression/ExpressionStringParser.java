/*
 * Turns an expression string into an Expression holding its text, the cross references found in it
 * and its SQL group type. A parser is bound at construction to one language and one expression
 * context. parse asks the context for that language's expression tags and lets SnpTxtCrossR locate
 * the references. It then converts each located reference into a domain CrossRef and derives the
 * group type from the same located references. The alias of a column reference is read from the
 * start of the reference text, using the language's object delimiters.
 */
package oracle.odi.domain.xrefs.expression;

import com.torrorix.dwg.dbobj.SnpTxtCrossR;
import com.torrorix.dwg.dbobj.SnpTxtHeader;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsCrossRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.interfaces.JournalizedSourceColumn;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.BusinessObject;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.OdiSequenceCrossRef;
import oracle.odi.domain.xrefs.OdiUserFunctionCrossRef;
import oracle.odi.domain.xrefs.OdiVariableCrossRef;
import oracle.odi.domain.xrefs.expression.contexts.IExpressionContext;

/**
 * Utility class to analyze a string expression and to return the cross
 * references found into it.
 */
public final class ExpressionStringParser {

  /**
   * Both fields are set once by the constructor, which rejects null, and are never reassigned
   * afterwards.
   */
  private SnpsLanguage mLanguage;
  private IExpressionContext mContext;

  public ExpressionStringParser(SnpsLanguage pLanguage, IExpressionContext pContext) {
    Assert.notNull(pLanguage, "pLanguage");
    Assert.notNull(pContext, "pContext");

    mLanguage = pLanguage;
    mContext = pContext;
  }

  /**
   * The located references are computed once and passed both to the mapping and to the group-type
   * derivation, so the cross references and the group type come from the same parse of the text.
   */
  public Expression parse(String pExpressionValue) {
    Assert.hasText(pExpressionValue, "pExpressionValue");

    Collection<SnpsCrossRef> snpsCrossRefs = SnpTxtCrossR.computeCrossRef(pExpressionValue,
                                                                           Arrays.asList(mContext.getSnpsExpressionTags(mLanguage)),
                                                                           mLanguage);

    return new Expression(pExpressionValue,
                          mapSnpsCrossRefToCrossRef(snpsCrossRefs, mLanguage).toArray(new CrossRef[0]),
                          getSqlGroupType(pExpressionValue,
                                          snpsCrossRefs,
                                          mLanguage));
  }

  /**
   * An explicit group value found by SnpTxtHeader takes precedence; only when none is found is the
   * value computed by indGroupFunction from the text and a constant flag. Either string then goes
   * through the one-argument overload, so an unrecognized value raises DomainRuntimeException.
   */
  private Expression.SqlGroupType getSqlGroupType(String pExpression,
                                                  Collection<SnpsCrossRef> pSnpsCrossRef,
                                                  SnpsLanguage pSnpsLanguage) {
    String forcedSqlIndGroup = SnpTxtHeader.getForcedSqlIndGroup(pSnpsCrossRef, pSnpsLanguage, pExpression);

    // The flag is passed on only when no forced value exists, so there it is true exactly when the
    // expression has no references, for example a literal with nothing to resolve.
    boolean isConstant = pSnpsCrossRef.isEmpty() || "0".equals(forcedSqlIndGroup);

    if (forcedSqlIndGroup == null) {
      return getSqlGroupType(SnpTxtHeader.indGroupFunction(pExpression, isConstant));
    } else {
      return getSqlGroupType(forcedSqlIndGroup);
    }
  }

  /**
   * Builds one CrossRef per located reference whose target is a BusinessObject, keeping the
   * input's iteration order and each reference's string position and text. Targets that are not
   * BusinessObjects, null included, are skipped without error. A BusinessObject of a type not
   * handled below raises DomainRuntimeException naming its class. Checks run in the order written,
   * so an object matching several types takes the first matching branch.
   */
  private Collection<CrossRef<?>> mapSnpsCrossRefToCrossRef(Collection<SnpsCrossRef> pSnpsCrossRefs,
                                                            SnpsLanguage pSnpsLanguage) {
    Collection<CrossRef<?>> crossRefs = new ArrayList<CrossRef<?>>();

    Iterator<SnpsCrossRef> iter = pSnpsCrossRefs.iterator();

    while (iter.hasNext()) {
      SnpsCrossRef snpsCrossRef = iter.next();

      Object o = snpsCrossRef.getObjectReference();

      if (o instanceof BusinessObject) {
        if (o instanceof OdiColumn) {
          // Source columns carry the alias read from the reference text, so a text like SRC.COL
          // yields the alias SRC.
          crossRefs.add(new AliasedColumnCrossRef<OdiColumn>(snpsCrossRef.getStringPosition(),
                                                             snpsCrossRef.getStringElement(),
                                                             (OdiColumn)o,
                                                             extractAliasFromStringElement(snpsCrossRef.getStringElement(),
                                                                                           pSnpsLanguage),
                                                             AliasedColumnCrossRef.ColumnType.ODI_COLUMN, 
                                                             null));
        } else if (o instanceof JournalizedSourceColumn) {
          // Journalization columns are given no alias.
          crossRefs.add(new AliasedColumnCrossRef<JournalizedSourceColumn>(snpsCrossRef.getStringPosition(),
                                                                           snpsCrossRef.getStringElement(),
                                                                           (JournalizedSourceColumn)o,
                                                                           null,
                                                                           AliasedColumnCrossRef.ColumnType.JOURNALIZATION_COLUMN, null));
        } else if (o instanceof OdiVariable) {
          crossRefs.add(new OdiVariableCrossRef(snpsCrossRef.getStringPosition(),
                                                snpsCrossRef.getStringElement(),
                                                (OdiVariable)o));
        } else if (o instanceof TargetColumn) {
          // Target columns take their alias the same way as source columns.
          crossRefs.add(new AliasedColumnCrossRef<TargetColumn>(snpsCrossRef.getStringPosition(),
                                                                snpsCrossRef.getStringElement(),
                                                                (TargetColumn)o,
                                                                extractAliasFromStringElement(snpsCrossRef.getStringElement(),
                                                                                              pSnpsLanguage),
                                                                AliasedColumnCrossRef.ColumnType.TARGET_COLUMN, null));
        } else if (o instanceof OdiSequence) {
          crossRefs.add(new OdiSequenceCrossRef(snpsCrossRef.getStringPosition(),
                                                snpsCrossRef.getStringElement(),
                                                (OdiSequence)o));
        } else if (o instanceof OdiUserFunction) {
          // The language's technology name is stored with each user function reference.
          crossRefs.add(new OdiUserFunctionCrossRef(snpsCrossRef.getStringPosition(),
                                                    snpsCrossRef.getStringElement(),
                                                    (OdiUserFunction)o, 
                                                    pSnpsLanguage.getTechName()));
        } else {
          throw new DomainRuntimeException(Messages.ERR_XREFS_UNABLE_TO_MANAGE_CROSS_REF,
                                           o.getClass());
        }
      }
    }

    return crossRefs;
  }

  /**
   * When the first character matches the opening delimiter at index i, the closing delimiter at
   * the same index is searched from position 1. With a double quote as both delimiters, "SRC".COL
   * gives SRC. The element must not be empty and the closing delimiter must be present. Without a
   * leading delimiter the element must contain a '.', since an indexOf result of -1 makes
   * substring throw.
   */
  private String extractAliasFromStringElement(String pStringElement, SnpsLanguage pSnpsLanguage) {
    
	// The language may define no object delimiters at all
	if(pSnpsLanguage.getFirstObjectDelimiters() != null){
		  // If the element starts with an object delimiter, the alias is the text up to the matching closing delimiter
		  for (int i=0 ; i<pSnpsLanguage.getFirstObjectDelimiters().length ; i++) {
		    if (pStringElement.charAt(0) == pSnpsLanguage.getFirstObjectDelimiters()[i]) {
		      return pStringElement.substring(1, pStringElement.indexOf(pSnpsLanguage.getLastObjectDelimiters()[i], 1));
		    }
		  }
	}
	// Otherwise the alias is the substring between the first char and the '.' character
	return pStringElement.substring(0, pStringElement.indexOf('.'));
  }

  /**
   * Any value other than the three codes, null included, raises DomainRuntimeException instead of
   * falling back to a default.
   */
  private Expression.SqlGroupType getSqlGroupType(String pSqlIndGroup) {
    if ("0".equals(pSqlIndGroup)) {
      return Expression.SqlGroupType.CONSTANT;
    } else if ("1".equals(pSqlIndGroup)) {
      return Expression.SqlGroupType.GROUP;
    } else if ("2".equals(pSqlIndGroup)) {
      return Expression.SqlGroupType.NONE;
    } else {
      throw new DomainRuntimeException(Messages.ERR_XREFS_INVALID_GROUP_TYPE);
    }
  }

  public IExpressionContext getContext() {
    return mContext;
  }

  public SnpsLanguage getLanguage() {
    return mLanguage;
  }

}
