/*
 * Brings a source datastore's repository clauses into an interface when that datastore is
 * imported. For every other source datastore in the same data set, references between the two
 * underlying datastores become joins, built by generateNewJoin. Afterwards the datastore's stored
 * filter conditions are copied in as filters. Joins and filters are both applied as actions
 * through the action listener, undo listener and action helper passed in. Joins are only generated
 * when the source datastore has a logical schema, but filters are still attempted without one.
 */
package oracle.odi.interfaces.interactive.support.clauseimporters;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpCond;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.Vector;

import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiDataStoreDwgObjectBridge;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IClauseImporter;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddFilter;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddJoin;
import oracle.odi.logging.OdiLevels;

import org.springframework.util.Assert;

/**
 * Default clause importer. Takes the filters defined on the datastore and generates the joins from its references.
 * 
 */
public class ClauseImporterDefault implements IClauseImporter {
	
	/**
	 * Does nothing when the source datastore has no underlying datastore. References are scanned
	 * in both directions: first those going out from the new datastore to the other one, where the
	 * new datastore drives the join, then those going out from the other datastore to the new one,
	 * with the roles swapped.
	 */
	@Override
	public void importClauses(SourceDataStore pSourceDataStore, IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		OdiDataStore odiDataStore = pSourceDataStore.getUnderlyingOdiDataStore();
		if (odiDataStore != null) {
			// Compute technology to take the right SnpsLanguage object
			final OdiLogicalSchema logicalSchema = pSourceDataStore.getLogicalSchema();
			// Filters run on the source by default. A technology that cannot run SQL SELECT moves
			// them to the work area, and without a logical schema the default is kept.
			OdiInterface.ExecutionLocation execLocation = OdiInterface.ExecutionLocation.SOURCE;
			if (logicalSchema != null) {
				OdiTechnology techno = logicalSchema.getTechnology();
				if (!techno.isSqlSelectCapable()) {
					execLocation = OdiInterface.ExecutionLocation.WORK;
				}
				// This language is what generateNewJoin uses to write column names into the join
				// SQL.
				SnpsLanguage language = InteractiveInterfaceHelperWithActions.getLanguageForTechnology(techno, pActionHelper.getOdiInstance());
				DataSet dataSet = pSourceDataStore.getDataSet() ;
				// Add Joins generation
				for (SourceDataStore sourceDataStore : dataSet.getSourceDataStores()) {
					// Identity comparison, so the imported source datastore is never joined to
					// itself.
					if (sourceDataStore != pSourceDataStore) {
						OdiDataStore otherOdiDataStore = sourceDataStore.getUnderlyingOdiDataStore();
						if (otherOdiDataStore != null) {
							for (OdiReference reference : odiDataStore.getOutboundReferences()) {
								if (otherOdiDataStore.equals(reference.getPrimaryDataStore())) {
									generateNewJoin(reference, pSourceDataStore, sourceDataStore, pInterfaceActionListener, pInterfaceUndoListener, pActionHelper, odiDataStore, language);
								}
							}
							// When both source datastores wrap the same datastore, the first loop
							// has already handled its self-references. The mirrored pass is
							// skipped so each such reference yields one join rather than two.
							if (odiDataStore != otherOdiDataStore) {
								for (OdiReference reference : otherOdiDataStore.getOutboundReferences()) {
									if (odiDataStore.equals(reference.getPrimaryDataStore())) {
										generateNewJoin(reference, sourceDataStore, pSourceDataStore, pInterfaceActionListener, pInterfaceUndoListener, pActionHelper, otherOdiDataStore, language);
									}
								}
							}
						}
					}
				}

			}
			// Compute list of filters and add them as filters in the interface
			final OdiInterface.ExecutionLocation finalExecLoc = execLocation;
			// The execution location is copied into a final local so that the anonymous callback
			// can capture it. The callback receives the security token and the master and work
			// repository connections from DwgObjectTemplate.
			new DwgObjectTemplate(pActionHelper.getOdiInstance()).execute(new IWorkRepositoryDwgObjectCallback() {

				@Override
				public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
					try {
						IDwgObjectBridge bridge = new OdiDataStoreDwgObjectBridge();
						// The bridge turns the domain datastore into its repository table object,
						// whose linked conditions hold the stored filters.
						SnpTable table = (SnpTable) bridge.getDwgObject((IRepositoryEntity) odiDataStore, pMasterRepository, pWorkRepository, pSecurityToken);
						Vector<SnpCond> listCond = table.getLinkTableCond().getInstanceLst();
						for (SnpCond snpCond : listCond) {
							// Only conditions whose type code is "F" become filters; all other
							// condition types are ignored.
							if ("F".equals(snpCond.getCondType())) {
								// The repository table alias prefix is rewritten to the interface
								// alias. For example, with table alias CUST and interface alias C,
								// the condition CUST.STATUS = 'A' becomes C.STATUS = 'A'.
								new InterfaceActionAddFilter(pSourceDataStore.getDataSet(), snpCond.getTxtCondSql().replaceAll(table.getTableAlias() + "\\.", pSourceDataStore.getAlias() + '.'), finalExecLoc).performAction(pInterfaceActionListener,
																																																																										pInterfaceUndoListener, pActionHelper);
							}
						}
					} catch (Exception e) {
						// Any failure while reading conditions or adding a filter is logged at
						// FINE and skips the remaining filters. Joins added earlier stay in place.
						CoreLogger.LOGGER.log(OdiLevels.FINE, "Cannot get filter list", e);
					}
					// importClauses does not use the callback's result.
					return null;
				}
			});
		}
	}

	/**
	 * Generate a new join.
	 * 
	 * @param pReference original reference
	 * @param pNewSourceDataStore new datastore that must drive the join
	 * @param pExistingSourceDataStore existing datastore in the interface
	 * @param pInterfaceActionListener interface action listener
	 * @param pInterfaceUndoListener interface undo listener
	 * @param pActionHelper action helper
	 * @param pOdiDataStore datastore to compare to in the original reference
	 * @param pLanguage language to use to display
	 */
	private void generateNewJoin(OdiReference pReference, SourceDataStore pNewSourceDataStore, SourceDataStore pExistingSourceDataStore, IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper,
	                             OdiDataStore pOdiDataStore, SnpsLanguage pLanguage) {
		// Assert.state throws IllegalStateException when the datastore is a shortcut, because its
		// columns' tables are compared against it below.
		Assert.state(!pOdiDataStore.isShortcut(), "pOdiDataStore parameter is a shortcut. Use getShortcutBaseObject() or getRealObject() to access the real object.");
		String sql;
		// A complex reference is free SQL text whose column cross references are rewritten with
		// interface aliases.
		if (pReference.getReferenceType().equals(OdiReference.ReferenceType.COMPLEX_REFERENCE)) {
			Expression expression = pReference.getComplexSqlExpression();
			ExpressionStringBuilder sb = new ExpressionStringBuilder(pLanguage);
			int lastPos = 0;
			// Without cross references the expression text is used unchanged, with no alias
			// substitution.
			if (expression.getCrossRefs() == null) {
				sql = expression.getAsString();
			} else {
				// Text between cross references is copied as is, and each referenced column token
				// is replaced by the column written with an alias. For example, for A.ID=B.ID with
				// cross references at 0 and 5, each of length 4: nothing is copied, the first
				// column is appended, "=" is copied, the second column is appended, and nothing is
				// left.
				for (int i = 0; i < expression.getCrossRefs().length; i++) {
					CrossRef crossRef = expression.getCrossRefs()[i];
					// A cross reference starting before the end of the previous token copies no
					// text, which keeps substring from getting a reversed range.
					if (lastPos <= crossRef.getPosition()) {
						sb.append(expression.getAsString().substring(lastPos, crossRef.getPosition()));
					}
					lastPos = crossRef.getPosition() + crossRef.getExpressionElement().length();
					IColumn column = (IColumn) crossRef.getReferencedObject();
					// Columns of pOdiDataStore, the datastore that owns the reference, get the new
					// source's alias; every other column gets the existing source's alias.
					if (column.getTable().equals(pOdiDataStore)) {
						sb.append(column, pNewSourceDataStore.getAlias());
					} else {
						sb.append(column, pExistingSourceDataStore.getAlias());
					}
				}
				if (lastPos < expression.getAsString().length()) {
					sb.append(expression.getAsString().substring(lastPos));
				}
				sql = sb.toString();
			}
		} else {
			// Each column pair becomes foreign key = primary key, with the foreign-key column
			// under the new source's alias and the primary-key column under the existing source's
			// alias. Two pairs give fk1=pk1 AND fk2=pk2.
			ExpressionStringBuilder sb = new ExpressionStringBuilder(pLanguage);
			boolean first = true;
			for (ReferenceColumn referenceColumn : pReference.getReferenceColumns()) {
				if (first) {
					first = false;
				} else {
					sb.append(" AND ");
				}
				// A pair missing its foreign-key column abandons the whole join, so nothing is
				// added even for pairs already built.
				if (referenceColumn.getForeignKeyColumn() == null) {
					return; // we do not support this.
				}
				sb.append(referenceColumn.getForeignKeyColumn(), pNewSourceDataStore.getAlias());
				sb.append("=");
				// Same for a missing primary-key column, after the foreign-key side has already
				// gone into the discarded builder.
				if (referenceColumn.getPrimaryKeyColumn() == null) {
					return;
				}
				sb.append(referenceColumn.getPrimaryKeyColumn(), pExistingSourceDataStore.getAlias());
			}
			sql = sb.toString();
		}
		// A join is added only when the SQL is non-empty, so a reference with no column pairs adds
		// nothing. The join's execution location is computed from both source datastores.
		if (SnpsStringTools.replaceNVL(sql).length() > 0) {
			new InterfaceActionAddJoin(pNewSourceDataStore.getDataSet(), sql, InteractiveInterfaceHelperWithActions.computeExecutionLocationForDatastores(pNewSourceDataStore, pExistingSourceDataStore)).performAction(pInterfaceActionListener, pInterfaceUndoListener,
			                                                                                                                                                 pActionHelper);
		}
	}
}
