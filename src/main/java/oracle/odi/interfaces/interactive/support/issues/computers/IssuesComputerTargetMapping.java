/*
 * Checks one target mapping of an interface and returns its design issues, stopping at the first
 * blocking problem. It skips disabled target columns and flags an empty expression. It then defers
 * to IssuesComputerHelper for cross-reference problems, and resolves each aliased column reference
 * in the expression against the source data stores of the parent data set. Depending on whether
 * the mapping executes on SOURCE or WORK, it resolves a physical schema and reports FATAL issues
 * naming the schema and context when that fails. It finally warns when a file technology executes
 * anything but a plain column copy, and when a single-column copy may not fit the target's length
 * or scale.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import com.torrorix.dwg.dbobj.SnpTxtCrossR;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Set;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.ISourceColumn;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.IIssueFix;
import oracle.odi.interfaces.interactive.support.IExecutionArea;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.fixes.IssueFixBasic;
import oracle.odi.interfaces.interactive.support.issues.fixes.IssueFixSwitchExecutableToAnotherLocation;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;
import oracle.odi.util.collections.HashHelperIdentityHashCode;
import oracle.odi.util.collections.SetWithObjectWrappers;

import org.springframework.util.StringUtils;

/**
 * {@link IIssuesComputer} for {@link TargetMapping}
 */
public class IssuesComputerTargetMapping implements IIssuesComputer<TargetMapping> {

  /**
   * Message bundle shared by all instances; each issue text is looked up by key and, where it has
   * placeholders, filled through MessageFormat.
   */
  private static ResourceBundle resodi_interface = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");

  /*
   * (non-Javadoc)
   * @see
   * oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#computeIssues
   * (oracle.odi.domain.project.interfaces.IInterfaceSubComponent,
   * oracle.odi.interfaces.interactive.IActionHelper)
   */
  @Override
  public Collection<IInterfaceIssue> computeIssues(TargetMapping pTargetMapping, IActionHelper pActionHelper) {

    // Issues accumulate here; every early return before the final checks hands back a list holding
    // only the one blocking issue, or nothing.
    ArrayList<IInterfaceIssue> issues = new ArrayList<IInterfaceIssue>();
    // A disabled target column yields an empty list, so no other check runs for it.
    if (!pTargetMapping.getTargetColumn().isEnable()) {
      return issues;
    }

    // hasText is false for null, empty or whitespace-only SQL, so an expression of "  " is
    // reported CRITICAL and nothing else is checked.
    if (!StringUtils.hasText(pTargetMapping.getSql())) {
      issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
          IInterfaceIssue.Severity.CRITICAL, resodi_interface.getString("IssuesComputerTargetMapping.IssueMsg8")));
      return issues;
    }

    // A non-null result from the helper replaces all remaining checks of this method; null lets
    // the checks below run.
    Collection<IInterfaceIssue> mrIssues =
        IssuesComputerHelper.getIssues(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
            SnpTxtCrossR.getSnpObjectIObject(), pTargetMapping.getSqlExpressionCrossRefsGlobalIds(), pActionHelper);
    if (mrIssues != null) {
      return mrIssues;
    }

    // A missing expression is treated as having no cross references, so referencedSourceColumns
    // stays empty.
    CrossRef<?>[] xrefs =
        pTargetMapping.getSqlExpression() == null ? new CrossRef[0] : pTargetMapping.getSqlExpression().getCrossRefs();
    // Collects the source columns the expression uses; its size later chooses between the
    // no-source-column issue, the single-column checks and the execution-area comparison.
    Set<ISourceColumn> referencedSourceColumns =
        SetWithObjectWrappers.getBasicHashSet(new HashHelperIdentityHashCode<ISourceColumn>());

    DataSet dataSet = pTargetMapping.getParentDataSet();
    if (xrefs != null) {
      for (int i = 0; i < xrefs.length; i++) {
        if (xrefs[i] instanceof AliasedColumnCrossRef<?>) {
          AliasedColumnCrossRef<?> xref = (AliasedColumnCrossRef<?>) xrefs[i];
          SourceDataStore sourceDataStore = null;
          // Alias matching ignores case and takes the first data store whose alias matches.
          for (SourceDataStore sourceDataStore2 : dataSet.getSourceDataStores()) {
            if (sourceDataStore2.getAlias().equalsIgnoreCase(xref.getAlias())) {
              sourceDataStore = sourceDataStore2;
              break;
            }
          }

          // An alias not found among the data set's source data stores is FATAL and ends the scan.
          if (sourceDataStore == null) {
            issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
                IInterfaceIssue.Severity.FATAL, MessageFormat.format(
                    resodi_interface.getString("IssuesComputerTargetMapping.IssueMsg9"), xref.getAlias())));
            return issues;
          }

          IColumn<?> referencedObject = xref.getReferencedObject();
          // The column is looked up in the matched data store by the referenced column's name; a
          // missing column is FATAL.
          ISourceColumn column = sourceDataStore.getColumn(referencedObject.getName());
          if (column == null) {
            issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
                IInterfaceIssue.Severity.FATAL, MessageFormat.format(
                    resodi_interface.getString("IssuesComputerTargetMapping.IssueMsg10"), referencedObject.getName(),
                    xref.getAlias())));

            return issues;
          }

          referencedSourceColumns.add(column);
        }
      }
    }

    // Stays null unless the execution location resolves to a physical schema; the file-technology
    // and single-column checks below need it.
    OdiPhysicalSchema physicalSchema = null;
    if (pTargetMapping.getExecutionLocation() != null
        && pTargetMapping.getExecutionLocation().equals(OdiInterface.ExecutionLocation.SOURCE)) {

      // With no attached data store and no referenced source column there is no source to execute
      // on, so the method stops with CRITICAL.
      if (pTargetMapping.getAttachedSourceDataStore() == null) {
        if (referencedSourceColumns.size() == 0) {
          issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
              IInterfaceIssue.Severity.CRITICAL, resodi_interface
              .getString("IssuesComputerTargetMapping.IssueMsg1")));
          return issues;
        }
      } else {
        try {
          physicalSchema =
              InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(pTargetMapping
                  .getAttachedSourceDataStore());
        } catch (InexistentMappingException e) {

          // The physical schema could not be resolved, so a FATAL message is built from the
          // logical schema, the data store alias and a context name.
          OdiLogicalSchema lSchema = pTargetMapping.getAttachedSourceDataStore().getLogicalSchema();
          SourceDataStore sourceDataStore = pTargetMapping.getAttachedSourceDataStore();
          if (sourceDataStore == null) {
            issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
                IInterfaceIssue.Severity.FATAL, MessageFormat.format(
                    resodi_interface.getString("IssuesComputerTargetMapping.IssueMsg2a"), "")));
          } else {
            String sourceDataStoreAlias = pTargetMapping.getAttachedSourceDataStore().getAlias();
            if (lSchema == null) {
              issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
                  IInterfaceIssue.Severity.FATAL, MessageFormat.format(
                      resodi_interface.getString("IssuesComputerTargetMapping.IssueMsg2b"),
                      sourceDataStoreAlias)));
            } else {
              OdiContext forcedContext = sourceDataStore.getForcedContext();
              OdiContext optimizationContext = sourceDataStore.getDataSet().getInterface().getOptimizationContext();
              String lSchemaName = lSchema.getName();

              // The data store's forced context wins; when it is null the interface's optimization
              // context is used, and when both are null the name is empty.
              OdiContext ctx = forcedContext == null ? optimizationContext : forcedContext;

              String ctxName = "";
              if (ctx != null) {
                ctxName = ctx.getName();
              }

              issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
                  IInterfaceIssue.Severity.FATAL, MessageFormat.format(
                      resodi_interface.getString("IssuesComputerTargetMapping.IssueMsg2"), lSchemaName,
                      sourceDataStoreAlias, ctxName)));
            }
          }
        }
      }

      // All referenced columns must share the execution area of the first one; each column in
      // another area adds a CRITICAL issue with a fix that switches the mapping to WORK.
      if (referencedSourceColumns.size() > 0) {
        try {
          IExecutionArea sourceSet =
              pActionHelper.getExecutionArea(referencedSourceColumns.iterator().next().getTable());
          for (ISourceColumn column : referencedSourceColumns) {
            if (!sourceSet.equals(pActionHelper.getExecutionArea(column.getTable()))) {
              issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
                  IInterfaceIssue.Severity.CRITICAL, resodi_interface
                  .getString("IssuesComputerTargetMapping.IssueMsg3"),
                  createSolverSwitchToExecutionLocation(pTargetMapping)));
            }
          }
        } catch (InexistentMappingException e) {
          // When any execution area cannot be determined, a single CRITICAL issue says the source
          // mapping could not be verified.
          issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
              IInterfaceIssue.Severity.CRITICAL, resodi_interface
              .getString("IssuesComputerTargetMapping.CouldNotVerifySourceMapping")));
        }
      }

    } else if (pTargetMapping.getExecutionLocation() != null
        && pTargetMapping.getExecutionLocation().equals(OdiInterface.ExecutionLocation.WORK)) {
      // WORK location: the expression runs on the staging area, so its physical schema is
      // resolved.
      try {
        physicalSchema =
            InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pActionHelper.getOdiInterface());
      } catch (InexistentMappingException e) {
        // On failure the FATAL message names the staging area's logical schema and the target data
        // store's forced target context, falling back to the optimization context, and the method
        // returns at once.
        OdiLogicalSchema lSchema = pActionHelper.getOdiInterface().getStagingArea().getLogicalSchema();
        if (lSchema == null) {
          issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
              IInterfaceIssue.Severity.FATAL, MessageFormat.format(
                  resodi_interface.getString("IssuesComputerTargetMapping.IssueMsg5a"), "")));
        } else {
          String lSchemaName = lSchema.getName();
          OdiContext context = pActionHelper.getOdiInterface().getTargetDataStore().getForcedTargetContext() == null
              ? pActionHelper.getOdiInterface().getOptimizationContext() : pActionHelper.getOdiInterface()
                  .getTargetDataStore().getForcedTargetContext();
          String ctxName = "";
          if (context != null) {
            ctxName = context.getName();
          }

          issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
              IInterfaceIssue.Severity.FATAL, MessageFormat.format(
                  resodi_interface.getString("IssuesComputerTargetMapping.IssueMsg5"), lSchemaName, ctxName)));
        }
        return issues;
      }

    }

    // true when the whole expression is just the single referenced column
    boolean referencesASingleColumn = false;
    // Only tested with exactly one referenced column and a known data server, because the
    // rendering language comes from the server's technology.
    if (referencedSourceColumns.size() == 1 && physicalSchema != null && physicalSchema.getDataServer() != null) {

      ExpressionStringBuilder sb =
          new ExpressionStringBuilder(InteractiveInterfaceHelperWithActions.getLanguageForTechnology(physicalSchema
              .getDataServer().getTechnology(), pActionHelper.getOdiInstance()));
      // Renders only the first aliased column reference, the lone column counted above.
      for (int i = 0; i < xrefs.length; i++) {
        if (xrefs[i] instanceof AliasedColumnCrossRef) {
          AliasedColumnCrossRef<?> xref = (AliasedColumnCrossRef<?>) xrefs[i];
          sb.append(xref.getReferencedObject(), xref.getAlias());
          break;
        }
      }

      // True only when the mapping text equals the rendered reference after trimming both sides;
      // any added function or operator makes it false.
      referencesASingleColumn = sb.toString().trim().equals(pTargetMapping.getSql().trim());

    }
    // A file technology executing anything other than a plain column copy gets a WARNING whose fix
    // moves execution to WORK.
    if (physicalSchema != null
        && physicalSchema.getDataServer().getTechnology().isFileTechnology()
        && !referencesASingleColumn) {

      issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
          IInterfaceIssue.Severity.WARNING, resodi_interface.getString("IssuesComputerTargetMapping.IssueMsg6"),
          new IIssueFix[] { new IssueFixSwitchExecutableToAnotherLocation(ExecutableTextHolderFactory
              .getExecutableTextHolderFor(pTargetMapping), OdiInterface.ExecutionLocation.WORK) }));
    }

    // For a plain copy, warns when source length or scale exceeds the target's, only if both data
    // types allow it and both values are set; a source length of 50 into a target of 30 warns, 30
    // into 50 does not.
    if (referencesASingleColumn) {
      ISourceColumn sourceColumn = referencedSourceColumns.iterator().next();

      if (sourceColumn.getDataType() != null
          && pTargetMapping.getTargetColumn().getDataType() != null
          && ((sourceColumn.getDataType().isLengthAllowed()
              && pTargetMapping.getTargetColumn().getDataType().isLengthAllowed()
              && sourceColumn.getLength() != null && pTargetMapping.getTargetColumn().getLength() != null && sourceColumn
              .getLength().intValue() > pTargetMapping.getTargetColumn().getLength().intValue()) || (sourceColumn
              .getDataType().isScaleAllowed()
              && pTargetMapping.getTargetColumn().getDataType().isScaleAllowed()
              && sourceColumn.getScale() != null && pTargetMapping.getTargetColumn().getScale() != null && sourceColumn
              .getScale().intValue() > pTargetMapping.getTargetColumn().getScale().intValue()))) {

        issues.add(new InterfaceIssue(pTargetMapping, IInterfaceIssue.Origin.DATASETS_DESIGN,
            IInterfaceIssue.Severity.WARNING, resodi_interface.getString("IssuesComputerTargetMapping.IssueMsg7")));
      }

    }

    return issues;
  }

  /**
   * Builds one fix whose single action sets this target column's execution location to WORK within
   * the parent data set, labelled with a message naming WORK.
   */
  private IIssueFix[] createSolverSwitchToExecutionLocation(TargetMapping pTargetMapping) {
    return new IIssueFix[] { new IssueFixBasic(new IInterfaceAction[] { new InterfaceActionOnTargetMappingSetLocation(
        pTargetMapping.getTargetColumn().getName(), OdiInterface.ExecutionLocation.WORK, pTargetMapping
        .getParentDataSet()) }, MessageFormat.format(
            resodi_interface.getString("IssuesComputerTargetColumn.SwitchTargetToSource"),
            OdiInterface.ExecutionLocation.WORK)) };
  }

  /*
   * (non-Javadoc)
   * @see
   * oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#getChildrenComponents
   * (oracle.odi.domain.project.interfaces.IInterfaceSubComponent)
   */
  @Override
  public Collection<IInterfaceSubComponent> getChildrenComponents(TargetMapping pTargetMapping) {
    // A target mapping has no child components; each call returns a new empty list.
    return new ArrayList<IInterfaceSubComponent>();
  }

}
