/*
 * Compares a repository data model with the live database schema it maps to, and turns the
 * selected differences into a new repository procedure of DDL commands. computeDDLDifferences
 * opens a JDBC connection through the model's logical schema and context, reverses tables and keys
 * from the database, and compares them with the stored model, returning the result tagged with the
 * model id. generateProcedure takes that result back, converts the differences marked for
 * generation into DDL actions, builds commands for them through an actor chooser, reorders them
 * with sortCommands and distinct, and writes them into a procedure in a folder, returning its id.
 * Both methods copy their arguments into instance fields that the repository callbacks and private
 * helpers read, so each call overwrites the inputs of the previous one. Assertion failures surface
 * as IllegalArgumentException, and other failures inside the callbacks are wrapped and rethrown as
 * DDLGeneratorServiceException when they carry a cause.
 */
package oracle.odi.generation.support;

import com.torrorix.adh.rdb.actions.DwgActor;
import com.torrorix.adh.rdb.actions.DwgActorChooser;
import com.torrorix.adh.rdb.commands.DwgRDBCommandManagerTrtWriter;
import com.torrorix.adh.rdb.model.DwgRDBTableReverserFixDatatypes;
import com.torrorix.adh.rdb.model.factory.DwgModel;
import com.torrorix.adh.rdb.model.factory.DwgRDBModelFactory;
import com.torrorix.dwg.codeinterpretor.SnpCodeInterpretor;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpDt;
import com.torrorix.dwg.dbobj.SnpFolder;
import com.torrorix.dwg.dbobj.SnpGrpAction;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.reverse.Reverse;
import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.comparison.SnpsRDBAssocActionsDiffs;
import com.torrorix.rdb.model.comparison.SnpsRDBAssociationManager;
import com.torrorix.rdb.model.comparison.SnpsRDBDifferences;
import com.torrorix.rdb.model.comparison.impl.comp.SnpsRDBModelComparatorBasic;
import com.torrorix.rdb.model.comparison.impl.diff.actions.SnpsRDBDiffActionImportDifference;
import com.torrorix.rdb.model.comparison.impl.diff.actions.manager.SnpsRDBDiffActionsManagerToDDLActions;
import com.torrorix.rdb.model.ddl.ISnpsRDBAction;
import com.torrorix.rdb.model.ddl.ISnpsRDBActorChooser;
import com.torrorix.rdb.model.ddl.ISnpsRDBCommand;
import com.torrorix.rdb.model.ddl.impl.commands.SnpsRDBCommandStringStatement;
import com.torrorix.rdb.model.factories.ISnpsRDBAKReverser;
import com.torrorix.rdb.model.factories.ISnpsRDBCheckReverser;
import com.torrorix.rdb.model.factories.ISnpsRDBFKReverser;
import com.torrorix.rdb.model.factories.ISnpsRDBIndexReverser;
import com.torrorix.rdb.model.factories.ISnpsRDBPKReverser;
import com.torrorix.rdb.model.factories.ISnpsRDBTableReverser;
import com.torrorix.rdb.model.factories.SnpsRDBModelFactoryFromConnection;
import com.torrorix.rdb.model.factories.ak.SnpsRDBAKReverserWithSelect;
import com.torrorix.rdb.model.factories.check.SnpsRDBCheckReverserWithSelect;
import com.torrorix.rdb.model.factories.fk.SnpsRDBFKReverserJDBC;
import com.torrorix.rdb.model.factories.fk.SnpsRDBFKReverserWithSelect;
import com.torrorix.rdb.model.factories.index.SnpsRDBIndexReverserWithSelect;
import com.torrorix.rdb.model.factories.pk.SnpsRDBPKReverserJDBC;
import com.torrorix.rdb.model.factories.pk.SnpsRDBPKReverserWithSelect;
import com.torrorix.rdb.model.factories.table.SnpsRDBTableReverserJDBC;
import com.torrorix.res.SnpResGen;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsArrays;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.progress.SnpsProgressListenerLazy;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.generation.DDLDiff;
import oracle.odi.generation.DDLDifferences;
import oracle.odi.generation.DDLGeneratorServiceException;
import oracle.odi.generation.IDDLGeneratorService;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.execution.AgentContext;

import org.springframework.util.Assert;

/**
 * 
 * Implementation of {@link IDDLGeneratorService}
 *
 */
public final class DDLGeneratorServiceImpl implements IDDLGeneratorService {
	/**
	 * Shared by all instances; getAssocActionsDiffs writes one FINE entry per difference it
	 * selects.
	 */
	private static Logger mLogger = Logger.getLogger(DDLGeneratorServiceImpl.class.getName());

	/** instance of a {@link DwgObjectBridgeRegistry} registry */
	private DwgObjectBridgeRegistry mDwgObjectBridgeRegistry;

	/** instance of {@link OdiInstance} */
	private OdiInstance mOdiInstance;

	/** field used to store the input parameter */
	private String mOdiContextCode;

	/** field used to store the input parameter */
	private Number mOdiModelId;

	/** field used to store the input parameter */
	private boolean mProcessTablesOutsideOfModel;

	/** field used to store the input parameter */
	private String mProcedureName;

	/** field used to store the input parameter */
	private Number mFolderId = null;

	/** field used to store the input parameter */
	private DDLDifferencesImpl mDDLDifferences;

	/** field used to store the input parameter */
	private Number mOdiActionGroupId;

	/**
	 * constructor
	 * 
	 * @param pOdiInstance
	 *            {@link OdiInstance}
	 */
	public DDLGeneratorServiceImpl(OdiInstance pOdiInstance) {
		// Checked up front because every repository template, finder and connection creator below
		// is built from this instance.
		Assert.notNull(pOdiInstance, "pOdiInstance must not be null");

		mOdiInstance = pOdiInstance;
		// The registry is obtained as a singleton; its bridges convert domain ids for models,
		// contexts and folders into the Dwg-layer objects the code below works on.
		mDwgObjectBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
	}

	/**
	 * @see oracle.odi.generation.IDDLGeneratorService#computeDDLDifferences
	 *      (java.lang.Number, java.lang.String, boolean)
	 */
	@Override
	public DDLDifferences computeDDLDifferences(final Number pOdiModelId, final String pOdiContextCode, final boolean pProcessTablesOutsideOfModel)
			throws DDLGeneratorServiceException {

		// capture
		mProcessTablesOutsideOfModel = pProcessTablesOutsideOfModel;
		// The callback and getContext read these fields rather than the parameters, so they must
		// be set before the template runs.
		mOdiContextCode = pOdiContextCode;
		mOdiModelId = pOdiModelId;

		// Spring's Assert throws IllegalArgumentException, which the catch blocks below rethrow
		// unchanged instead of wrapping.
		Assert.hasText(mOdiContextCode, "pContextCode must be set.");
		Assert.notNull(pOdiModelId, "pOdiModelId must not be null.");

		// The template supplies the security token and the master and work repository connections
		// to the callback and returns whatever the callback returns.
		DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
		try {
			// execute the template

			DDLDifferences differences = (DDLDifferences) template.execute(new IWorkRepositoryDwgObjectCallback() {
				@Override
				public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
					try {
						// Create a progress listener.
						SnpsProgressListenerLazy pgl = new SnpsProgressListenerLazy();

						// get the context
						SnpContext snpContext = getContext(pSecurityToken, pMasterRepository, pWorkRepository);
						// getContext returns null for an unknown context code; this assertion
						// turns that into an IllegalArgumentException.
						Assert.notNull(snpContext, "Context could not be found from pOdiContextCode.");

						// get the model
						IDwgObjectBridge bridge = mDwgObjectBridgeRegistry.getDwgObjectBridge(OdiModel.class);
						SnpModel snpModel = null;
						try
						{
							// Any exception from the bridge is dropped and leaves snpModel null,
							// so a failed lookup and a missing model are both reported by the
							// assertion below.
							snpModel = (SnpModel) bridge.getDwgObject(mOdiModelId, pMasterRepository, pWorkRepository, pSecurityToken);
						}
						catch(Exception e)
						{
						}
						Assert.notNull(snpModel,"Model cannot be found found from pOdiModelId.");

						DwgConnectConnection securityConnection = snpModel.getSecurityConnection();
						SnpTechno modelTechno = (SnpTechno) snpModel.getLinkModelTechno().getInstance();

						// Resets the logical schema cache before the physical schema is resolved
						// for the model's logical schema and this context.
						SnpLschema.resetCache(AgentContext.getInstance());
						SnpPschema snpPSchema = SnpPschema.getSnpPSchemaCont(snpModel.getLschemaName(), snpContext.getContextCode(),
								pMasterRepository, securityConnection, pSecurityToken);

						// Schema and catalog of the physical schema scope the reverse step;
						// catalog may be null, in which case the connection keeps its default
						// catalog.
						String schema = snpPSchema.getSchemaName();
						String catalog = snpPSchema.getCatalogName();

						// Connection settings are resolved from the same logical schema and
						// context as the physical schema above.
						SnpConnect snpConnect = SnpConnect.getSnpConnect(snpModel.getLschemaName(), snpContext.getContextCode(),
								snpModel.getRepositoryConnection(), snpModel.getSecurityConnection(), snpModel.getSecurityToken());

						// The current value of the JDBC compliance system property is saved so the
						// finally block can put it back after the data connection is opened with
						// it set to false. If it was unset before, it stays false afterwards,
						// because only a non-null value is restored.
						String oracleJdbcJ2EE13Compliant = System.getProperty("oracle.jdbc.J2EE13Compliant");
						Connection conn = null;

						try {
							System.setProperty("oracle.jdbc.J2EE13Compliant", "false");
							DwgConnectConnection dataDwgConnectConnection = getDwgConnectConnectionCreator().createDwgConnectConnection(snpConnect);
							// testConnection supplies the open JDBC connection used by every
							// reverser below; the finally block closes it on both normal and
							// exceptional exit.
							conn = dataDwgConnectConnection.getConnectConnection().testConnection();

							if (catalog != null) {
								conn.setCatalog(catalog);
							}

							// Take reversers from technos
							ISnpsRDBPKReverser pkReverser = SnpsStringTools.replaceNVL(modelTechno.getPKTxt()).length() > 0 ? new SnpsRDBPKReverserWithSelect(
									modelTechno.getPKTxt()) : new SnpsRDBPKReverserJDBC(conn);
							// Like the primary-key reverser above, each reverser uses the
							// technology's own query text when that text is non-empty after
							// replaceNVL. Without text, primary and foreign keys fall back to JDBC
							// metadata reversers, while alternate keys, indexes and checks get
							// null and are passed on as null.
							ISnpsRDBAKReverser akReverser = SnpsStringTools.replaceNVL(modelTechno.getAKTxt()).length() > 0 ? new SnpsRDBAKReverserWithSelect(
									modelTechno.getAKTxt())
									: null;
							ISnpsRDBIndexReverser indexReverser = SnpsStringTools.replaceNVL(modelTechno.getIndexTxt()).length() > 0 ? new SnpsRDBIndexReverserWithSelect(
									modelTechno.getIndexTxt())
									: null;
							ISnpsRDBCheckReverser checkReverser = SnpsStringTools.replaceNVL(modelTechno.getCheckTxt()).length() > 0 ? new SnpsRDBCheckReverserWithSelect(
									modelTechno.getCheckTxt())
									: null;

							ISnpsRDBTableReverser tableReverser = new SnpsRDBTableReverserJDBC(conn, true, pkReverser, akReverser, indexReverser, checkReverser);

							Map<String, SnpDt> dtMap = Reverse.getDataTypesCache(snpModel, modelTechno, snpModel.getRepositoryConnection(),
									snpModel.getSecurityConnection(), pSecurityToken);
							// The cast holds because tableReverser was just assigned a
							// SnpsRDBTableReverserJDBC; the wrapper also receives the datatypes of
							// the model's technology read from the repository.
							tableReverser = new DwgRDBTableReverserFixDatatypes((SnpsRDBTableReverserJDBC) tableReverser, dtMap, modelTechno);

							// Built after the wrapping so it uses the wrapped table reverser; it
							// also receives the flag that allows tables outside the model.
							ISnpsRDBFKReverser fkReverser = SnpsStringTools.replaceNVL(modelTechno.getFKTxt()).length() > 0 ? new SnpsRDBFKReverserWithSelect(
									conn, modelTechno.getFKTxt(), tableReverser, mProcessTablesOutsideOfModel) : new SnpsRDBFKReverserJDBC(conn, tableReverser,
									mProcessTablesOutsideOfModel);
							// The stored model is passed to the comparator first and the reversed
							// database model second.
							DwgModel dwgModel = new DwgRDBModelFactory().createRDBModelFromSnpModel(snpModel, pgl);
							// Unless tables outside of the model are processed,
							// restrict the reversed tables to the tables of the
							// model; null means no restriction.
							HashSet includedTables = null;

							if (!mProcessTablesOutsideOfModel) {
								// With the flag false, only tables named in the stored model are
								// reversed; for example a model holding CUSTOMERS and ORDERS
								// restricts the database side to those two tables.
								includedTables = new HashSet(dwgModel.getTableNames());
							}

							// Reverses the schema over the open connection, limited to
							// includedTables when it is non-null.
							SnpsRDBModel snpsRDBModel = new SnpsRDBModelFactoryFromConnection(conn, catalog, schema,
									true, fkReverser, tableReverser, pgl).createModelIncludingTables(includedTables);

							// The comparison reports progress to the same listener as the reverse
							// step; the result exposes both models, which generateProcedure reads
							// back through getModel1 and getModel2.
							SnpsRDBDifferences snpsRDBDifferences = new SnpsRDBModelComparatorBasic(pgl, false, false).compareModels(dwgModel,
									snpsRDBModel);

							// The model id travels with the differences so generateProcedure can
							// find the model again without another argument.
							return new DDLDifferencesImpl(mOdiModelId, snpsRDBDifferences);
						} finally {
							// conn stays null when opening the connection failed, and closing is
							// then skipped.
							if(null!=conn){
								conn.close();
							}

							if (oracleJdbcJ2EE13Compliant != null) {
								System.setProperty("oracle.jdbc.J2EE13Compliant", oracleJdbcJ2EE13Compliant);
							}
						}
					} catch (IllegalArgumentException e) {
						// Assertion failures pass through unchanged; any other exception is
						// wrapped in a RuntimeException so it can leave doAction, which declares
						// no checked exceptions.
						throw e;
					} catch (Exception e) {

						throw new RuntimeException(e);
					}
				}
			});
			return differences;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {

			// A runtime exception with a cause, such as the wrapper above, becomes the checked
			// service exception carrying that cause; one without a cause is rethrown as is.
			if (e.getCause() != null) {
				throw new DDLGeneratorServiceException(e.getCause());
			}
			throw e;
		}
	}

	/**
	 * @see oracle.odi.generation.IDDLGeneratorService#generateProcedure(java.lang.String, java.lang.Number, java.lang.Number, oracle.odi.generation.DDLDifferences)
	 */
	@Override
	public Number generateProcedure(final String pProcedureName, final Number pOdiActionGroupId, final Number pOdiFolderId,
			final DDLDifferences pDDLDifferences) throws DDLGeneratorServiceException {
		// pOdiActionGroupId is not checked: null makes getGrpAction fall back to the model's or
		// the technology's default group.
		Assert.hasText(pProcedureName, "pProcedureName must be set.");
		Assert.notNull(pOdiFolderId, "pOdiFolderId must not be null.");
		Assert.notNull(pDDLDifferences, "pDDLDifferences must not be null.");

		// capture
		mFolderId = pOdiFolderId;
		// The cast requires a DDLDifferences produced by computeDDLDifferences.
		mDDLDifferences = (DDLDifferencesImpl) pDDLDifferences;
		mProcedureName = pProcedureName;
		mOdiActionGroupId = pOdiActionGroupId;

		// The model comes from the differences, not from a parameter, so the procedure targets the
		// same model the differences were computed for.
		mOdiModelId = mDDLDifferences.getOdiModelId();

		DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
		try {
			// execute the template
			Number userProcedureId = (Number) template.execute(new IWorkRepositoryDwgObjectCallback() {
				@Override
				public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
					// get the model
					IDwgObjectBridge modelBridge = mDwgObjectBridgeRegistry.getDwgObjectBridge(OdiModel.class);
					SnpModel snpModel = null;
					try
					{
						// As in computeDDLDifferences, a failed lookup leaves snpModel null for
						// the assertion below.
						snpModel = (SnpModel) modelBridge.getDwgObject(mOdiModelId, pMasterRepository, pWorkRepository, pSecurityToken);
					}
					catch(Exception e)
					{
					}
					Assert.notNull(snpModel,"Model cannot be found found from pOdiModelId.");

					DwgConnectConnection securityConnection = snpModel.getSecurityConnection();

					// look for the folder instance
					OdiFolder odiFolder = (OdiFolder) getFolderFinder().findById(mFolderId);
					// The folder found through the finder is then converted by the folder bridge
					// into the repository folder that will hold the new procedure.
					Assert.notNull(odiFolder, "Unable to determine the Folder.");

					IDwgObjectBridge bridge = mDwgObjectBridgeRegistry.getDwgObjectBridge(OdiFolder.class);
					SnpFolder snpFolder = (SnpFolder) bridge.getDwgObject(odiFolder.getFolderId(), pMasterRepository, pWorkRepository, pSecurityToken);

					// choose the action group for the model
					SnpTechno modelTechno;
					try {
						// The technology decides below whether an action group is mandatory.
						modelTechno = (SnpTechno) snpModel.getLinkModelTechno().getInstance();
					} catch (Exception e) {

						throw new RuntimeException(e);
					}

					// getGrpAction returns null instead of throwing when no group is found or a
					// lookup fails.
					SnpGrpAction snpGrpAction = getGrpAction(snpModel, pSecurityToken, securityConnection);

					if (modelTechno != null) {
						// The group is mandatory only for the technology with this internal name;
						// for others, or when no technology is linked, a null group is allowed and
						// an empty group name is passed to the actor chooser.
						if (modelTechno.getTechIntName().equals("ORACLE")) {
							Assert.notNull(snpGrpAction, "Unable to determine the Action Group.");
						}
					}

					try {
						// Add all differences to a manager so we have one entry
						// point to work with differences
						SnpsRDBAssociationManager assocManager = new SnpsRDBAssociationManager();

						// Only differences flagged for generation become associations; the rest
						// are left out of the procedure.
						List<SnpsRDBAssocActionsDiffs> assocs = getAssocActionsDiffs(mDDLDifferences);

						for (Iterator<SnpsRDBAssocActionsDiffs> it = assocs.iterator(); it.hasNext();) {
							SnpsRDBAssocActionsDiffs assoc = it.next();
							assocManager.addAssociation(assoc);
						}

						SnpsRDBDifferences snpsRDBDifferences = mDDLDifferences.getSnpsRDBDifferences();

						// Run the factory to get statements from those
						// differences
						SnpsRDBDiffActionsManagerToDDLActions diffActionsToDDLActions = new SnpsRDBDiffActionsManagerToDDLActions(
								snpsRDBDifferences.getModel1(), snpsRDBDifferences.getModel2());

						// Converts the associated differences into DDL actions; only the actions
						// on the second model are used to build commands.
						diffActionsToDDLActions.manageActions(assocManager, snpsRDBDifferences);

						ISnpsRDBAction[] actionsOnModel2 = diffActionsToDDLActions.getDDLActions2();

						// Build procedure commands
						SnpTechno theTechno = (SnpTechno) snpModel.getLinkModelTechno().getInstance();
						theTechno.getLinkTechnoGrpAction().setInstanceRetrieve(true);

						// The chooser picks, for each action type, the actor that renders commands
						// for this technology, model and action group name.
						ISnpsRDBActorChooser actorChooser = new DwgActorChooser((SnpTechno) snpModel.getLinkModelTechno().getInstance(), snpModel,
								snpGrpAction == null ? "" : snpGrpAction.getGrpName(), pWorkRepository, securityConnection, pSecurityToken);

						List<ISnpsRDBCommand> allCommands = new ArrayList<ISnpsRDBCommand>();

						for (int i = 0; i < actionsOnModel2.length; i++) {
							ISnpsRDBAction actionOnModel2 = actionsOnModel2[i];

							// An actor that yields null or no commands adds nothing to the list.
							ISnpsRDBCommand[] commands = actorChooser.chooseActor(actionOnModel2.getActionType()).buildCommands(
									snpsRDBDifferences.getModel2(), actionOnModel2);

							if (commands != null && commands.length > 0) {
								allCommands.addAll(Arrays.asList(commands));
							}
						}

						// Sort drop statements first and add statements at the
						// end of the procedure, removing duplicates. Leave the
						// rest of the commands in place.
						sortCommands(allCommands);

						// The writer is tied to the folder, the procedure name and the model's
						// logical schema, and receives each command in the sorted order.
						DwgRDBCommandManagerTrtWriter commandManager = new DwgRDBCommandManagerTrtWriter(snpFolder, mProcedureName,
								(SnpLschema) snpModel.getLinkModelLSchema().getInstance());

						for (ISnpsRDBCommand command : allCommands) {
							commandManager.executeCommand(snpsRDBDifferences.getModel2(), command);
						}

						SnpTrt userProcedure = commandManager.getSnpTrt();
						// A null procedure means the writer produced none, and the assertion turns
						// that into an IllegalArgumentException.
						Assert.notNull(userProcedure, "Failed to create new procedure.");

						Number userProcedureId = userProcedure.getITrt().getLongValue();

						// Commits on the master repository connection before the new procedure's
						// id is returned.
						pMasterRepository.getConnectConnection().getdBConnection().commit();
						// Clean up static objects used while writing the
						// procedure commands.
						SnpCodeInterpretor.removeInstance("ADH_INTERPRETOR");

						// The interpreter instance and the static actor reference are cleared only
						// on this success path; an exception above skips both.
						DwgActor.mSnpRef = null;

						return userProcedureId;
					} catch (RuntimeException e) {

						// Runtime exceptions, including assertion failures, propagate unwrapped;
						// checked ones are printed and wrapped for the outer handler.
						throw e;
					} catch (Exception e) {
						e.printStackTrace();

						throw new RuntimeException(e);
					}
				}
			});
			return userProcedureId;

		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {

			// Wrapped failures are unwrapped into the checked service exception; a runtime
			// exception without a cause is rethrown unchanged.
			if (e.getCause() != null) {
				throw new DDLGeneratorServiceException(e.getCause());
			}
			throw e;
		}
	}

	/**
	 * Returns the repository context for mOdiContextCode, or null when the finder knows no context
	 * with that code; computeDDLDifferences sets the field before calling this.
	 */
	private SnpContext getContext(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
		OdiContext ctx = getContextFinder().findByCode(mOdiContextCode);
		if (ctx != null) {
			IDwgObjectBridge bridge = mDwgObjectBridgeRegistry.getDwgObjectBridge(OdiContext.class);
			return (SnpContext) bridge.getDwgObject(ctx.getContextId(), pMasterRepository, pWorkRepository, pSecurityToken);
		}
		return null;
	}

	/**
	 * accessor for {@link IOdiFolderFinder}
	 * 
	 * @return {@link IOdiFolderFinder}
	 */
	private IOdiFolderFinder getFolderFinder() {
		// Each call fetches the folder finder from the transactional entity manager of the
		// instance.
		return (IOdiFolderFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiFolder.class);
	}

	/**
	 * accessor for {@link IOdiContextFinder}
	 * 
	 * @return {@link IOdiContextFinder}
	 */
	private IOdiContextFinder getContextFinder() {
		// Each call fetches the context finder from the same entity manager, used only by
		// getContext.
		return (IOdiContextFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiContext.class);
	}

	/**
	 * helper sort commands: <br/>
	 * begin commands, <br/>
	 * drops, <br/>
	 * remaining commands, <br/>
	 * adds, <br/>
	 * unknown type commands, <br/>
	 * commands without action type, <br/>
	 * end commands <br/>
	 * 
	 * @param pAllCommands
	 *            {@link List} of commands to sort.
	 */
	private static void sortCommands(List<ISnpsRDBCommand> pAllCommands) {
		// Reorders the list in place into begin commands, sorted drops, the untouched remaining
		// commands, sorted adds, unknown-type commands, commands that are not string statements,
		// and end commands. For example [R1, dropB, addX, R2, dropA, begin] becomes [begin, dropA,
		// dropB, R1, R2, addX] when both drops share an action type, since ties are ordered by SQL
		// text.
		List<SnpsRDBCommandStringStatement> beginCommands = new ArrayList<SnpsRDBCommandStringStatement>();
		List<SnpsRDBCommandStringStatement> endCommands = new ArrayList<SnpsRDBCommandStringStatement>();

		List<SnpsRDBCommandStringStatement> drops = new ArrayList<SnpsRDBCommandStringStatement>();
		List<SnpsRDBCommandStringStatement> adds = new ArrayList<SnpsRDBCommandStringStatement>();
		List<SnpsRDBCommandStringStatement> unknownTypeCommands = new ArrayList<SnpsRDBCommandStringStatement>();

		List<ISnpsRDBCommand> withoutActionType = new ArrayList<ISnpsRDBCommand>();

		Comparator<SnpsRDBCommandStringStatement> dropAndAddSorter = new Comparator<SnpsRDBCommandStringStatement>() {
			// Drops and adds are ranked by the index of their original action type in this array,
			// and ties by SQL text, which also places identical statements next to each other for
			// distinct. A type outside the array makes compare throw IllegalArgumentException and
			// aborts the sort.
			private int[] sActionTypesOrder = new int[] { 6, 23, 22, 11 };

			/** @see java.util.Comparator#compare(java.lang.Object, java.lang.Object) */
			@Override
			public int compare(SnpsRDBCommandStringStatement pO1, SnpsRDBCommandStringStatement pO2) {
				int a1 = pO1.getOriginalActionType();
				int a2 = pO2.getOriginalActionType();

				int i1 = SnpsArrays.sequentialSearch(sActionTypesOrder, a1);
				int i2 = SnpsArrays.sequentialSearch(sActionTypesOrder, a2);

				if (i1 == -1 || i2 == -1) {
					throw new IllegalArgumentException(SnpResGen.getString("ddlGeneratorServiceUnknownSortObject", new String[] { pO1.getClass().getName(),
							pO2.getClass().getName() }));
				} else {
					// For instance types at indexes 1 and 3 give -1, so the first command sorts
					// earlier; equal indexes fall back to String.compareTo on the statements.
					return (i1 < i2) ? -1 : (i1 == i2) ? pO1.getSQLStatement().compareTo(pO2.getSQLStatement()) : +1;
				}
			}
		};

		for (Iterator<ISnpsRDBCommand> it = pAllCommands.iterator(); it.hasNext();) {
			ISnpsRDBCommand command = it.next();
			// removeIt starts true, so commands that are not string statements are also removed
			// here and re-added near the end.
			boolean removeIt = true;

			if (command instanceof SnpsRDBCommandStringStatement) {
				SnpsRDBCommandStringStatement stringStatementCommand = (SnpsRDBCommandStringStatement) command;

				// Routing by original action type: table and FK drops, table and FK adds, the
				// procedure begin and end, and unknown types. Any other type stays in place
				// among the remaining commands, keeping its relative order.
				switch (stringStatementCommand.getOriginalActionType()) {
				case ISnpsRDBAction.DROP_TABLE:
				case ISnpsRDBAction.DROP_FK:
					drops.add(stringStatementCommand);
					break;
				case ISnpsRDBAction.ADD_TABLE:
				case ISnpsRDBAction.ADD_FK:
					adds.add(stringStatementCommand);
					break;
				case ISnpsRDBAction.BEGIN:
					beginCommands.add(stringStatementCommand);
					break;
				case ISnpsRDBAction.END:
					endCommands.add(stringStatementCommand);
					break;
				case ISnpsRDBAction.UNKNOWN:
					unknownTypeCommands.add(stringStatementCommand);
					break;
				default:
					// Other action types stay where they are, forming the remaining block between
					// drops and adds in their original relative order.
					removeIt = false;
				}
			} else {
				withoutActionType.add(command);
			}

			if (removeIt) {
				it.remove();
			}
		}

		Collections.sort(drops, dropAndAddSorter);
		Collections.sort(adds, dropAndAddSorter);

		// Remove adjacent duplicates.
		distinct(adds);
		// Both lists are sorted first because distinct only removes duplicates that sit next to
		// each other.
		distinct(drops);

		// Inserting drops at index 0 first and then begin commands at index 0 puts begin commands
		// ahead of drops.
		pAllCommands.addAll(0, drops);
		pAllCommands.addAll(0, beginCommands);
		pAllCommands.addAll(adds);
		pAllCommands.addAll(unknownTypeCommands);
		pAllCommands.addAll(withoutActionType);
		pAllCommands.addAll(endCommands);
	}

	/**
	 * drop adjacent duplicate occurrences of the same action type and statement.<br/>
	 * alter list in place.
	 * 
	 * @param pList
	 *            {@link List} of {@link SnpsRDBCommandStringStatement}s
	 */
	private static void distinct(List<SnpsRDBCommandStringStatement> pList) {
		// A null starting text means the first element is always kept; a later element is removed
		// only when both its SQL and its type equal the last kept one. For example [A, A, B, A]
		// becomes [A, B, A].
		String lastText = null;
		int lastType = Integer.MAX_VALUE;

		Iterator<SnpsRDBCommandStringStatement> it = pList.iterator();

		while (it.hasNext()) {
			SnpsRDBCommandStringStatement command = it.next();

			if (lastText != null && lastText.equals(command.getSQLStatement()) && lastType == command.getOriginalActionType()) {
				it.remove();
			} else {
				lastText = command.getSQLStatement();
				lastType = command.getOriginalActionType();
			}
		}
	}

	/**
	 * get the action group <br/>
	 * If {@link #mOdiActionGroupId} is set then set as that <br/>
	 * else look for the default action group <br/>
	 * 
	 * @param pSnpModel
	 *            {@link SnpModel}
	 * @param pSecurityToken
	 *            {@link DwgSecurityManager}
	 * @param pSecurityConnection
	 *            {@link DwgConnectConnection}
	 * @return {@link SnpGrpAction} or null if not able to be determined.
	 */
	private SnpGrpAction getGrpAction(SnpModel pSnpModel, DwgSecurityManager pSecurityToken, DwgConnectConnection pSecurityConnection) {
		// Resolution order: the explicit mOdiActionGroupId, then the model's default group code
		// matched with the model's technology, then the technology's group flagged as default. Any
		// exception inside is swallowed and leaves the result null.
		SnpGrpAction snpGrpAction = null;
		try {
			SnpTechno modelTechno = (SnpTechno) pSnpModel.getLinkModelTechno().getInstance();
			if (mOdiActionGroupId != null) {
				// look for the action group by id
				snpGrpAction = (SnpGrpAction) SnpGrpAction.getObjectByIdent(new SnpsParam[] { new SnpsParam(mOdiActionGroupId, Types.NUMERIC, "I_GRP_ACTION") },
						pSecurityConnection, pSecurityConnection, pSecurityToken);
			} else if (SnpsStringTools.replaceNVL(pSnpModel.getDefActionGrp()).length() > 0) {
				// look for the default grp action specified for the model
				SnpsParam[] params = { new SnpsParam(pSnpModel.getDefActionGrp(), Types.VARCHAR, "GRP_CODE"),
						new SnpsParam(modelTechno.getITechno(), Types.INTEGER, "I_TECHNO") };
				// When several groups match, the first element of the returned list is taken.
				Vector grpList = SnpGrpAction.getObjectLst(params, pSecurityConnection, pSecurityConnection, pSecurityToken, "GRP_CODE=:GRP_CODE AND I_TECHNO=:I_TECHNO");
				// verify we got a result and if so set it
				if (grpList != null && grpList.size() > 0) {
					snpGrpAction = (SnpGrpAction) grpList.get(0);
				}
			} else {
				// look for the default grp action specified for the technology
				SnpsParam[] params = { new SnpsParam("1", Types.VARCHAR, "IND_DEFAULT"), new SnpsParam(modelTechno.getITechno(), Types.INTEGER, "I_TECHNO") };
				// The default flag is matched as the string "1" together with the model's
				// technology id; the first match wins here as well.
				Vector defaultGrpList = SnpGrpAction.getObjectLst(params, pSecurityConnection, pSecurityConnection, pSecurityToken, "I_TECHNO=:I_TECHNO AND IND_DEFAULT=:IND_DEFAULT");
				if (defaultGrpList != null && defaultGrpList.size() > 0) {
					snpGrpAction = (SnpGrpAction) defaultGrpList.get(0);
				}
			}
		} catch (Exception e) {
		}
		return snpGrpAction;
	}

	/**
	 * creation of {@link IDwgConnectConnectionCreator}
	 * 
	 * @return {@link IDwgConnectConnectionCreator}
	 */
	private IDwgConnectConnectionCreator getDwgConnectConnectionCreator() {
		// A new creator is built on each call; computeDDLDifferences uses it once to open the data
		// connection.
		return new DwgConnectConnectionCreatorImpl(mOdiInstance);
	}

	/**
	 * get a list of {@link SnpsRDBAssocActionsDiffs} based on the {@link DDLDifferences} provided
	 * 
	 * @param pddlDifferences
	 *            {@link DDLDifferencesImpl}
	 * @return {@link List} of {@link SnpsRDBAssocActionsDiffs}
	 */
	private List<SnpsRDBAssocActionsDiffs> getAssocActionsDiffs(DDLDifferencesImpl pddlDifferences) {
		// Each selected difference gets its own association with a new import action, and the cast
		// requires DDLDiffImpl instances; an empty or fully deselected input yields an empty list.
		List<SnpsRDBAssocActionsDiffs> list = new ArrayList<SnpsRDBAssocActionsDiffs>();
		for (DDLDiff ddlDiff : pddlDifferences.getDDLDiffs()) {
			if (ddlDiff.isToGenerate()) {
				// The level check avoids building the log string when FINE is disabled.
				if (mLogger.isLoggable(OdiLevels.FINE)) {
					mLogger.fine("    " + ddlDiff.getDiffType() + " " + ddlDiff.getObjectType() + " " + ddlDiff.getObjectName());
				}
				SnpsRDBAssocActionsDiffs snpActionDiffs = new SnpsRDBAssocActionsDiffs(new SnpsRDBDiffActionImportDifference(
						2, false), ((DDLDiffImpl) ddlDiff).getSnpsRDBDiff());
				list.add(snpActionDiffs);

			}
		}
		return list;
	}

}
