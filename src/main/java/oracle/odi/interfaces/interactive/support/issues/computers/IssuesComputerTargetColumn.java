/*
 * Builds the list of design issues for one target column of an interface, each a message from the
 * shared resource bundle, some with ready-made fixes. A non-default persistence policy that
 * disagrees with the default adds an information issue. Then IssuesComputerHelper is asked twice,
 * and a non-null answer is returned as is. Otherwise the column is checked against its underlying
 * model column, or, if it has none, on its own name and data type. Policy and modification
 * warnings follow. Enabled columns that execute on the target then get mapping checks, once per
 * dataset of the interface.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import com.torrorix.dwg.dbobj.SnpPopCol;
import com.torrorix.dwg.dbobj.SnpTxtCrossR;
import com.torrorix.tools.core.SnpsStringTools;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiInterface.ExecutionLocation;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.IInterfaceIssue.Origin;
import oracle.odi.interfaces.interactive.IInterfaceIssue.Severity;
import oracle.odi.interfaces.interactive.IIssueFix;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetColumnSetEnabled;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetColumnSetIndicator;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetColumnSetIndicator.IndicatorType;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.fixes.IssueFixBasic;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

import org.springframework.util.StringUtils;

/**
 * Computer for target columns
 */
public class IssuesComputerTargetColumn implements
		IIssuesComputer<TargetColumn> {

	/**
	 * Loaded once when the class is initialised and shared by every instance; getString throws
	 * MissingResourceException if a key is absent from the bundle.
	 */
	private static ResourceBundle resodi_interface = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");
	@Override
	public Collection<IInterfaceIssue> computeIssues(
			TargetColumn pTargetColumn, IActionHelper pActionHelper) {
		List<IInterfaceIssue> issues = new ArrayList<IInterfaceIssue>();		
		//getting the Mapping Presistence Policy for non default
		if(!pActionHelper.getMappingPersistencePolicy().getClass().equals(MappingPersistencePolicyDefault.class)) {
			//non default policy is used.  In this case display an info issue
			//if the modification is different from the default policy.
			boolean currentPersistenceByPolicy = pActionHelper.getMappingPersistencePolicy().shouldBePersisted(pTargetColumn);
			// A fresh default policy is asked about the same column, so the information issue
			// appears only when the active policy reaches a different persist decision than the
			// default would.
			boolean defaultPersistencePolicy = new MappingPersistencePolicyDefault().shouldBePersisted(pTargetColumn);
			if(currentPersistenceByPolicy != defaultPersistencePolicy) {
				issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.INFORMATION, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg1"))); //$NON-NLS-1$
			}
		}
		// When the helper returns a non-null collection, that collection is returned in place of
		// every check below, and the information issue already gathered in issues is dropped; the
		// cross-reference ids of the target SQL expression are tried first, then the column id.
		Collection<IInterfaceIssue> mrIssues = IssuesComputerHelper.getIssues(pTargetColumn, Origin.DATASETS_DESIGN, SnpTxtCrossR.getSnpObjectIObject(), pTargetColumn.getTargetSqlMappingExpressionCrossRefsGlobalIds(), pActionHelper);
		if(mrIssues != null) {
			return mrIssues;
		}	
		mrIssues = IssuesComputerHelper.getIssues(pTargetColumn, Origin.DATASETS_DESIGN, SnpPopCol.getSnpObjectIObject(), pTargetColumn.getTargetColumnId(), pActionHelper);
		if(mrIssues != null) {
			return mrIssues;
		}	
		if(pTargetColumn.getUnderlyingOdiColumn() != null) {
			OdiColumn odiColumn = pTargetColumn.getUnderlyingOdiColumn();
			// The expected not-null check is flow check enabled AND mandatory; for example a
			// mandatory column with flow check enabled but the indicator off gives true != false,
			// so the branch runs.
			if((odiColumn.isFlowCheckEnabled() && odiColumn.isMandatory()) != pTargetColumn.isCheckNotNullIndicator()) {
				// A non-persisted column gets a plain warning; a persisted one is warned only when
				// its indicator is on but the column is disabled, and that warning offers the
				// enable fix.
				if(!pActionHelper.getMappingPersistencePolicy().shouldBePersisted(pTargetColumn)) {
					issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg2"))); //$NON-NLS-1$
				} else if(pTargetColumn.isCheckNotNullIndicator() && !pTargetColumn.isEnable()) {
					issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg3"), createSolverEnableColumn(pTargetColumn))); //$NON-NLS-1$
				}
			}
			// Mandatory model columns must be enabled, and once enabled must also carry the
			// not-null check; the second fix turns the indicator on (pCheck true).
			if(odiColumn.isMandatory()) {
				if(!pTargetColumn.isEnable()) { 
					issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg4"), createSolverEnableColumn(pTargetColumn))); //$NON-NLS-1$
				} else if(!pTargetColumn.isCheckNotNullIndicator()) {
					issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg5"), createSolverCheckNotNull(pTargetColumn, true))); //$NON-NLS-1$
				}				
			}
		} else {
			// With no underlying model column, the name and data type held by the target column
			// itself are the only definition, so their absence is critical; hasText is false for
			// null, empty or whitespace-only names.
			if(!StringUtils.hasText(pTargetColumn.getName())) {
				issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.CRITICAL, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg6"))); //$NON-NLS-1$
			}
			if(pTargetColumn.getDataType() == null) {
				issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.CRITICAL, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg7"))); //$NON-NLS-1$
			} else {
				// Only reached with a non-null data type; the length warning applies only when the
				// type allows a length, and likewise the scale warning below applies only when the
				// type allows a scale.
				if((pTargetColumn.getDataType() != null && pTargetColumn.getDataType().isLengthAllowed() && pTargetColumn.getLength() == null)) {
					issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg8"))); //$NON-NLS-1$
				}	
				if((pTargetColumn.getDataType() != null && pTargetColumn.getDataType().isScaleAllowed() && pTargetColumn.getScale() == null)) {
					issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg9"))); //$NON-NLS-1$
				}									
			}
		}	
			
		// A business rule on a column the policy will not persist takes precedence; the generic
		// modified warning is raised only when there is no business rule.
		if(!pActionHelper.getMappingPersistencePolicy().shouldBePersisted(pTargetColumn)) {
			if(pTargetColumn.getBusinessRule() != null) {
				issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg15"))); //$NON-NLS-1$			
			} else if (pTargetColumn.isModified()) {
				issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsgModifiedNonPersisted"))); //$NON-NLS-1$			
			}
		}
		if(!pTargetColumn.isEnable()) {
			return issues; //for the rest of the checks a column should be enabled
		}		
		// The mapping checks apply only when the mapping executes on target. An empty target SQL
		// gets a warning and skips the rest.
		if(ExecutionLocation.TARGET.equals(pTargetColumn.getExecutionLocation())) {
			// hasText treats null, empty and whitespace-only SQL alike.
			if(!StringUtils.hasText(pTargetColumn.getTargetSql())) {
				issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg10"))); //$NON-NLS-1$ 
			} else { //mapping is set
				// A not-null check is flagged on a mapping that runs on the target, and the fix
				// clears the indicator (pCheck false).
				if(pTargetColumn.isCheckNotNullIndicator()) {
					issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.TargetColumnOnTargetCannotCheckNotNull"), createSolverCheckNotNull(pTargetColumn, false))); //$NON-NLS-1$
				}
				// The schema is read from the table that owns the column; a missing schema or a
				// technology that cannot run SQL selects ends the checks with one critical issue.
				OdiLogicalSchema logicalSchema = pTargetColumn.getTable().getLogicalSchema();
				if(logicalSchema == null) {
					issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.CRITICAL, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg11"))); //$NON-NLS-1$
				} else if(!logicalSchema.getTechnology().isSqlSelectCapable()) {
					issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.CRITICAL, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg12"))); //$NON-NLS-1$
				} else { //we check the execution Location regarding the number of columns involved							
					// The target SQL is evaluated as if it ran on the source of each dataset in
					// turn, so with two datasets up to two group warnings and two critical issues
					// can be added.
					for(DataSet dataSet : pTargetColumn.getTable().getOdiInterface().getDataSets()) {
						Expression expression = pActionHelper.computeExpression(pTargetColumn.getTargetSql(), ExecutableTextHolderFactory.getExecutableTextHolderFor(pTargetColumn), ExecutionLocation.SOURCE, dataSet);
						if (expression.getSqlGroupType().equals(Expression.SqlGroupType.GROUP)) {
							issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.WARNING, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg13"))); //$NON-NLS-1$
						}						
						CrossRef<?>[] xrefs = expression.getCrossRefs();
						boolean oneColumn = false;
						if (xrefs != null) {
							for (int i = 0; i < xrefs.length; i++) {
								// One aliased column reference is enough to stop the scan; the
								// critical issue then offers a fix moving this dataset's mapping
								// to the interface's default execution location.
								if (xrefs[i] instanceof AliasedColumnCrossRef) {
									oneColumn = true;
									break;
								}
							}
						}
						if (oneColumn) {
							ExecutionLocation executionLocation = OdiInterface.DEFAULT_MAPPING_EXECUTION_LOCATION;
							issues.add(new InterfaceIssue(pTargetColumn, Origin.DATASETS_DESIGN, Severity.CRITICAL, resodi_interface.getString("IssuesComputerTargetColumn.IssueMsg14"), createSolverSwitchToExecutionLocation(pTargetColumn, dataSet, executionLocation)));					 //$NON-NLS-1$
						}
					}										
				}				
			}				
		}
		return issues;
	}
	
	/**
	 * Returns a single fix holding one action that sets the CHECK_NOT_NULL indicator to pCheck;
	 * its label key ends in True or False, e.g. pCheck true reads
	 * IssuesComputerTargetColumn.IndicatorTargetTrue.
	 */
	private IIssueFix[] createSolverCheckNotNull(TargetColumn pTargetColumn, boolean pCheck) {
		return new IIssueFix[] {
				new IssueFixBasic(new IInterfaceAction[] {new InterfaceActionOnTargetColumnSetIndicator(IndicatorType.CHECK_NOT_NULL, pTargetColumn.getName(), pCheck)}, resodi_interface.getString("IssuesComputerTargetColumn.IndicatorTarget" + (pCheck ? "True" : "False"))) //$NON-NLS-1$ //$NON-NLS-2$
		};
	}	
	
	/**
	 * Offers the enable fix only if the column has SQL text to run. When the column is not on the
	 * target, or has no location, every target mapping needs non-empty text, and no mappings at
	 * all still counts as true. On the target, only the target SQL is checked. Otherwise an empty
	 * array is returned, so the issue carries no fix.
	 */
	private IIssueFix[] createSolverEnableColumn(TargetColumn pTargetColumn) {
		boolean someSQLText = false;
		if(pTargetColumn.getExecutionLocation() == null || !pTargetColumn.getExecutionLocation().equals(ExecutionLocation.TARGET)) {
			someSQLText = true;
			for(TargetMapping mapping : pTargetColumn.getTargetMappings()) {
				if(SnpsStringTools.replaceNVL(mapping.getSql()).length() == 0) {
					someSQLText = false;
					break;
				}
			}			
		} else {
			someSQLText = SnpsStringTools.replaceNVL(pTargetColumn.getTargetSql()).length() > 0;
		}
		if(someSQLText) {
			return new IIssueFix[] {
					new IssueFixBasic(new IInterfaceAction[] {new InterfaceActionOnTargetColumnSetEnabled(pTargetColumn.getName(), true)}, resodi_interface.getString("IssuesComputerTargetColumn.EnableTarget")) //$NON-NLS-1$
			};
		}
		return new IIssueFix[] {
		};
	}

	@Override
	public Collection<IInterfaceSubComponent> getChildrenComponents(
			TargetColumn pTargetColumn) {
		// Target columns have no sub-components; a new empty list is returned on each call.
		return new ArrayList<IInterfaceSubComponent>();
	}

	/**
	 * Returns a single fix that sets the mapping location of this column in the given dataset; the
	 * location is formatted into the label message.
	 */
	private IIssueFix[] createSolverSwitchToExecutionLocation(TargetColumn pTargetColumn, DataSet pDataSet, ExecutionLocation pExecutionLocation) {
		return new IIssueFix[] {
				new IssueFixBasic(new IInterfaceAction[] {
						new InterfaceActionOnTargetMappingSetLocation(pTargetColumn.getName(), pExecutionLocation, pDataSet)}, MessageFormat.format(resodi_interface.getString("IssuesComputerTargetColumn.SwitchTargetToSource"), pExecutionLocation)) //$NON-NLS-1$
		};
	}
	
}
