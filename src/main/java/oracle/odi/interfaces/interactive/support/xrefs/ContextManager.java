/*
 * Builds, caches and invalidates the expression contexts used to resolve names while parsing an
 * interface's expressions. Each dataset's context is a caching compound of one context per source
 * datastore, followed by a shared external-objects context for global and project objects. The
 * project part can optionally resolve variables, sequences and user functions through
 * entity-manager finders. The constructor must build the shared context before any lookup, because
 * every dataset context captures it. Callers drop entries as datastores or datasets change.
 * refreshGlobalAndProjectObjects resets the shared cache and then drops every dataset context.
 */
package oracle.odi.interfaces.interactive.support.xrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiSequenceFinder;
import oracle.odi.domain.project.finder.IOdiUserFunctionFinder;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceDataStoreExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.CachingExpressionContextDecorator;
import oracle.odi.domain.xrefs.expression.contexts.CompoundExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.GlobalExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.IExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.OdiProjectExpressionContext;
import oracle.odi.util.collections.HashHelperIdentityHashCode;
import oracle.odi.util.collections.MapCacheDecorator;
import oracle.odi.util.collections.MapWithObjectWrappers;

/**
 * Helper class intended to maintain up to date expression contexts for a whole interface
 */
public class ContextManager {

	private OdiProject mProject;

	private IOdiEntityManager mOdiEntityManager;

	/**
	 * When true, the project context receives variable, sequence and user function finders
	 * obtained from the entity manager.
	 */
	private boolean mUseFindersForProject;

	/**
	 * Shared by all dataset contexts; dataset contexts built earlier keep the instance they
	 * captured until their map entries are removed.
	 */
	private CachingExpressionContextDecorator mExternalObjectsContext;

	private Map<DataSet, IExpressionContext> mMapOfExprContexts = new MapCacheDecorator<DataSet, IExpressionContext>(
			MapWithObjectWrappers
					.<DataSet, IExpressionContext>getBasicHashMap(new HashHelperIdentityHashCode<DataSet>())) {

		// Builds a missing entry: one SourceDataStoreExpressionContext per source datastore in
		// dataset order, then the external context; a null dataset yields a compound holding only
		// the external context, so a dataset with two datastores gives three.
		@Override
		protected IExpressionContext create(DataSet pDataSet) {
			List<IExpressionContext> contexts = new ArrayList<IExpressionContext>();
			if (pDataSet != null) {
				for (SourceDataStore sourceDataStore : pDataSet.getSourceDataStores()) {
					contexts.add(new SourceDataStoreExpressionContext(sourceDataStore));
				}
			}
			contexts.add(mExternalObjectsContext);
			return new CachingExpressionContextDecorator(new CompoundExpressionContext(contexts
					.toArray(new IExpressionContext[contexts.size()])));
		}

	};

	public ContextManager(OdiProject pProject, IOdiEntityManager pOdiEntityManager,
			boolean pUseFindersForProjectObjects) {
		mProject = pProject;
		mOdiEntityManager = pOdiEntityManager;
		mUseFindersForProject = pUseFindersForProjectObjects;
		// Must run before any giveContext call, since create appends mExternalObjectsContext to
		// every new dataset context.
		createExternalObjectsContext();
	}

	private void createExternalObjectsContext() {
		mExternalObjectsContext = new CachingExpressionContextDecorator(
				new CompoundExpressionContext(new IExpressionContext[] {
						new GlobalExpressionContext(mOdiEntityManager),
						(mUseFindersForProject
								? new OdiProjectExpressionContext(mProject,
										(IOdiVariableFinder)mOdiEntityManager.getFinder(OdiVariable.class),
										(IOdiSequenceFinder)mOdiEntityManager.getFinder(OdiSequence.class),
										(IOdiUserFunctionFinder)mOdiEntityManager.getFinder(OdiUserFunction.class))
								: new OdiProjectExpressionContext(
										mProject)) }));
	}

	/**
	 * Defaults to building the project context without finders.
	 */
	public ContextManager(OdiProject pProject, IOdiEntityManager pOdiEntityManager) {
		this(pProject, pOdiEntityManager, false);
	}

	public void refreshGlobalAndProjectObjects() {
		// The reset is followed by a full clear so rebuilt dataset contexts work against the reset
		// shared cache.
		mExternalObjectsContext.resetCache();
		refreshDatastores();
	}

	public void refreshDatastores() {
		// Entries are rebuilt lazily on the next giveContext, picking up the datasets' current
		// source datastores.
		mMapOfExprContexts.clear();
	}

	/**
	 * A null dataset is accepted and maps to the context with only global and project objects.
	 */
	public IExpressionContext giveContext(DataSet pDataSet) {
		return mMapOfExprContexts.get(pDataSet);
	}

	public void dataStoreAdded(SourceDataStore pSourceDataStore) {
		// Dropping the owning dataset's entry makes the next lookup include the added datastore.
		mMapOfExprContexts.remove(pSourceDataStore.getDataSet());
	}

	public void dataStoreRemoved(SourceDataStore pSourceDataStore) {
		mMapOfExprContexts.remove(pSourceDataStore.getDataSet());
	}

	public void dataSetRemoved(DataSet pDataSet) {
		mMapOfExprContexts.remove(pDataSet);
	}

	public boolean isUseFindersForProject() {
		return mUseFindersForProject;
	}

	public void setUseFindersForProject(boolean pUseFindersForProject) {
		this.mUseFindersForProject = pUseFindersForProject;
		// Replaces the shared context; existing dataset entries are not cleared here.
		createExternalObjectsContext();
	}

}
