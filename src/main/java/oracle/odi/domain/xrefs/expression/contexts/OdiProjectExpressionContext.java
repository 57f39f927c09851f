/*
 * Supplies the expression tags for the variables, sequences and user functions of one project, in
 * that order, through ExpressionStringBuilder. Each kind is read through its finder by project
 * code when that finder was given, and otherwise from the project's own collections, so each
 * finder falls back on its own. No read-permission filtering is applied here.
 */
package oracle.odi.domain.xrefs.expression.contexts;

import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsExpressionTag;

import java.util.Collection;

import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiSequenceFinder;
import oracle.odi.domain.project.finder.IOdiUserFunctionFinder;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;

/**
 * Expression Context to be used to provide information to the
 * Expression Helper to compute the expressions to be used to display
 * or to process Expressions in the context of a Project.
 */
public final class OdiProjectExpressionContext implements IExpressionContext {

  private OdiProject mProject;
  private IOdiVariableFinder mVariableFinder;
  private IOdiSequenceFinder mSequenceFinder;
  private IOdiUserFunctionFinder mUserFunctionFinder;
  
  /**
   * Leaves every finder null, so all three kinds come from the project's collections.
   */
  public OdiProjectExpressionContext(OdiProject pProject) {
    Assert.notNull(pProject, "pProject");

    mProject = pProject;
    mVariableFinder = null;
    mVariableFinder = null;
    mUserFunctionFinder = null;
  }
  
  /**
   * Any finder may be null; only the project is checked.
   */
  public OdiProjectExpressionContext(OdiProject pProject, 
                                     IOdiVariableFinder pOdiVariableFinder,
                                     IOdiSequenceFinder pOdiSequenceFinder,
                                     IOdiUserFunctionFinder pOdiUserFunctionFinder) {
    Assert.notNull(pProject, "pProject");

    mProject = pProject;
    mVariableFinder = pOdiVariableFinder;
    mSequenceFinder = pOdiSequenceFinder;
    mUserFunctionFinder = pOdiUserFunctionFinder;
  }

  public SnpsExpressionTag[] getSnpsExpressionTags(SnpsLanguage pSnpsLanguage) {
    ExpressionStringBuilder builder = new ExpressionStringBuilder(pSnpsLanguage);
    
    // A finder lookup goes by the project's code rather than by the project object, so results
    // reflect what the finder holds for that code.
    Collection<OdiVariable> variables = (mVariableFinder == null ? mProject.getVariables() : mVariableFinder.findByProject(mProject.getCode()));
    for (OdiVariable var : variables) {
      // Same four flag combinations per variable as in the global context.
      builder.append(var, true, false)
             .append(var, false, false)
             .append(var, false, true)
             .append(var, true, true);
    }

    Collection<OdiSequence> sequences = (mSequenceFinder == null ? mProject.getSequences() : mSequenceFinder.findByProject(mProject.getCode()));
    for (OdiSequence seq : sequences) {
      // Native means a type exactly equal to "NATIVE". Each sequence gets the four flag
      // combinations plus two entries carrying the native flag, six tags each.
      boolean isNative = "NATIVE".equals(seq.getSequenceType());
      builder.append(seq, true, false)
             .append(seq, false, false)
             .append(seq, false, true)
             .append(seq, true, true)
             .append(seq, isNative, true, true)
             .append(seq, isNative, false, true);
    }
    
    Collection<OdiUserFunction> userFunctions = (mUserFunctionFinder == null ? mProject.getUserFunctions() : mUserFunctionFinder.findByProject(mProject.getCode()));
    for (OdiUserFunction func : userFunctions) {
      builder.append(func);
    }

    return builder.getExpressionTags();
  }

}
