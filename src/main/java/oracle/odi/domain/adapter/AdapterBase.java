/*
 * Abstract base for a repository adapter. Each adapter carries a name, a prefix and a package
 * name, and subclasses supply lookups of model objects, topology objects (contexts, technologies,
 * languages, locations), templates and knowledge modules. Subclasses also supply the persistence
 * lifecycle (persist, remove, detach, merge, refresh, flush, transactions) and flex field values.
 * The few concrete methods build model objects from an IModelObjectReference through the object
 * adapter factory returned by getObjectAdapterFactory. AdapterManager picks an adapter for a
 * connection object and forwards location and model object requests to it.
 */
package oracle.odi.domain.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValue;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValueManager;
import oracle.odi.domain.adapter.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.ITemplate;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;

/**
 * Holds identity strings fixed at construction plus the two class fields, which are
 * package-visible so same-package code can read them directly.
 */
public abstract class AdapterBase {
	String mName;
	String mAdapterPackage;
	String mAdapterPrefix;
	Class<? extends IObjectAdapterFactory> mObjectAdapterFactoryClass;
	Class<? extends ILocation> mLocationAdapterClass;

	/**
	 * The factory class and location class fields start as null here; only the three identity
	 * strings come from the caller.
	 */
	public AdapterBase(String name, String prefix, String adapterPackageName) {
		this.mObjectAdapterFactoryClass = null;

		this.mLocationAdapterClass = null;

		this.mName = name;
		this.mAdapterPackage = adapterPackageName;
		this.mAdapterPrefix = prefix;
	}

	public String getName() {
		return this.mName;
	}

	public String getPackageName() {
		return this.mAdapterPackage;
	}

	public String getPrefix() {
		return this.mAdapterPrefix;
	}

	/**
	 * Lets callers check whether the adapter can still be used, since closeAdapter ends its use.
	 */
	public abstract boolean isOpen();

	public abstract ILocation getLocationAdapter(
			IModelObject logicalSchemaObj, IContext context)
					throws AdapterException;

	public abstract IContext getDefaultContext() throws AdapterException;

	public abstract IContext getContext(String contextCode)
			throws AdapterException;

	public abstract IObjectAdapterFactory getObjectAdapterFactory()
			throws AdapterException;

	public abstract boolean isLocalRepositoryAdapter() throws AdapterException;

	public abstract IModelObject getModelObject(Object ptrModelObject)
			throws AdapterException;

	/**
	 * Returns null instead of throwing when there is no object adapter factory. Otherwise the
	 * factory builds the object from the reference's domain interface type, its FCO object and FCO
	 * global id, and the referenced object's global id. It passes null for the qualified names and
	 * numeric id, so only global ids identify the target.
	 */
	public IModelObject getModelObjectUsingGlobalId(
			IModelObjectReference<?> objReference) throws AdapterException {
		if (getObjectAdapterFactory() == null) {
			return null;
		}
		return getObjectAdapterFactory().createObjectAdapter(
				objReference.getDomainInterfaceType(),
				objReference.getFCOObject(), objReference.getFCOGlobalId(),
				null, null, objReference.getRefObjectGlobalId(), null, null);
	}

	/**
	 * Unlike getModelObjectUsingGlobalId, this also passes the FCO qualified name, the shortcut
	 * target's global id, the reference's qualified name and the shortcut target's big numeric id.
	 * The factory can then locate the object behind a shortcut by name or number as well as by
	 * global id.
	 */
	public IModelObject getShortcutModelObject(
			IModelObjectReference<?> objReference) throws AdapterException {
		if (getObjectAdapterFactory() == null) {
			return null;
		}
		return getObjectAdapterFactory().createObjectAdapter(
				objReference.getDomainInterfaceType(),
				objReference.getFCOObject(), objReference.getFCOGlobalId(),
				objReference.getFCOQualifiedName(), null,
				objReference.getShortcutRefObjectGlobalId(),
				objReference.getQualifiedName(),
				objReference.getShortcutRefObjectBigNumericId());
	}

	public abstract <T extends IModelObject> T resolveReference(
			IModelObjectReference<T> objReference) throws AdapterException;

	public abstract IModelObject findModelObject(String type,
			String projectCode, String folderCode, String qualifiedName,
			String subTypeName) throws AdapterException;

	public abstract IModelObject findModelObject(String type,
			String qualifiedName, String subTypeName) throws AdapterException;

	public abstract Collection<? extends IModelObject> findModelObjects(
			String type, String projectCode, String[] qualifiedNames);

	public abstract Collection<? extends IModelObject> findModelObjects(
			String type, String[] qualifiedNames);

	public abstract Collection<? extends IModelObject> findModelObjectsIncludingGlobal(
			String type, String projectCode, String[] qualifiedNames);

	public abstract IModelObject findModelObjectWithParent(String folderCode,
			Object parentModelObject, String qualifiedName)
					throws AdapterException;

	public abstract List<IModelObject> findAllModelObjectsOfType(String typeName)
			throws AdapterException;

	public abstract IGlobalObjectHelper getGlobalObjectHelper();

	public abstract ITechnology getGenericTechnology() throws AdapterException;

	public abstract ILanguage getLanguage(String languageName)
			throws AdapterException;

	public abstract ITechnology getTechnology(String technologyName)
			throws AdapterException;

	public abstract boolean persist(Object entity);

	public abstract boolean remove(Object entity);

	public abstract boolean detach(Object entity);

	public abstract Object merge(Object entity);

	public abstract boolean refresh(Object entity);

	public abstract void flush();

	public abstract List<Object> findObjectsOfType(Class entityClass)
			throws AdapterException;

	public abstract Object findPersistentObject(Class entityClass,
			Object name, String folderName) throws AdapterException;

	public abstract Object findPersistentObjectByGlobalId(
			Class entityClass, String globalId) throws AdapterException;

	public abstract List<Object> findPersistentObjects(Class entityClass,
			Object criteria) throws AdapterException;

	public abstract List<Object> findReferencingObjects(Class entityClass,
			IModelObject referencedObjectAdapter) throws AdapterException;

	/**
	 * The boolean tells the implementation whether an already active transaction should make the
	 * call fail rather than let runObject run within it.
	 */
	public abstract void doInTransaction(Object txManager,
			Runnable runObject, boolean failIfActiveTransaction)
					throws AdapterException;

	public abstract IFlexFieldValueManager getWorkFlexFieldValueManager(
			IFlexFieldUser currentObject,
			Collection<IOverridenFlexFieldValue> overriddenValues);

	public abstract List<IFlexFieldValue> getDataStoreFlexFieldValues(IDataStore dataStore);

	public abstract List<IFlexFieldValue> getColumnFlexFieldValues(IColumn column);
	
	public abstract boolean isRefreshSeededObjectsDone();

	public abstract boolean isRefreshSeededObjectsInProgress();

	public abstract void refreshRepositorySeededObjects(boolean forceRefresh);

	public abstract void closeAdapter();

	/**
	 * The default pair agrees: hasCustomizedPersistenceMethodFor reports no lookup key as handled,
	 * and invoking returns null. A subclass that supports a key should override both methods.
	 */
	public <T> T invokeCustomizedPersistenceMethodFor(Object mappingObject,
			Object persistenceManager, String lookupKey, Object parameters) {
		return null;
	}

	public boolean hasCustomizedPersistenceMethodFor(String lookupHint) {
		return false;
	}

	public abstract IModelObject getFCOObject(IModelObject mappingObject);

	/**
	 * Copies into a new list, leaving the input unchanged. The cast to T is unchecked and erased,
	 * so an element of the wrong type is not caught here; it surfaces as a ClassCastException only
	 * where the caller reads it as T.
	 */
	public static <T> List<T> convertList(List<IModelObject> modelObjList) {
		List<T> result = new ArrayList();
		for (IModelObject obj : modelObjList) {
			result.add((T) obj);
		}
		return result;
	}

	public abstract Object getModelPropertyValue(IModelObject mappingObject,
			String propertyName);

	public abstract Collection<ITemplate> getAllTemplates()
			throws AdapterException;

	public abstract ITemplate getTemplate(String templateNameIfKM,
			String technologyName, String languageName,
			boolean templateTechnologyIsECD);

	public abstract ITemplate getTemplateBySimpleName(String simpleName);

	public abstract List<String> getDataStoreNamesForModel(IModel owningModel);

	public abstract List<ILocation> getUniqueExecutableLocations(
			List<ILocation> allLocations) throws AdapterException;

	public abstract Collection<? extends ITechnology> getAllUsedTechnologies();

	public abstract Map<ITechnology, List<ILanguage>> getAllUsedTechnologyLanguages();

	public abstract boolean isNewObject(IModelObject modelObject);

	public abstract boolean isGlobalObject(IModelObject modelObject);

	public abstract Collection<? extends IKnowledgeModule> findKMByDefaultTechnologyPair(
			IKnowledgeModule.KMType kmType, String technologyOrigin,
			String technologyDestination, String languageCode);
}
