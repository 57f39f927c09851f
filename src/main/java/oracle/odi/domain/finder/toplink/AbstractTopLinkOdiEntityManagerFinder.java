package oracle.odi.domain.finder.toplink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.persistence.TypedQuery;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.core.security.Permission;
import oracle.odi.core.security.PermissionType;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.security.internal.PrivilegedAction;
import oracle.odi.core.security.internal.ReadPermissionToBeCheckedList;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.finder.IFinder;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.springframework.util.Assert;

/**
 * AbstractTopLinkOdiEntityManagerFinder &lt;EntityType&gt; is a base class for finders.
 * It is parameterized with the EntityType whose class is passed to the constructor and
 * implements generic finder operations such as findAll, findById, findByIds, findByGlobalId. It also exposes
 * protected methods that can be used in the concrete class implementation to simplify the logic.  
 * 
 * @param <EntityType> - IRepositoryEntity derived class
 */
public abstract class AbstractTopLinkOdiEntityManagerFinder<EntityType extends IRepositoryEntity> implements IFinder
{

	/**
	 * Not set by the constructor. setTopLinkOdiEntityManager must be called before any finder
	 * method, or every lookup fails with a NullPointerException. FinderFactory sets it right after
	 * instantiation.
	 */
	private ITopLinkOdiEntityManager mTopLinkOdiEntityManager;
	
	private Class<? extends EntityType> mSupportClass;
	
	 private String[] mPkFieldNames ;
	 
	/**
	 * Constructs finder instance 
	 * 
	 * @param pSupportClass
	 */
	protected AbstractTopLinkOdiEntityManagerFinder(Class<? extends EntityType> pSupportClass)
	{
		this.setSupportClass(pSupportClass);
	}
	
	/**
	 * Returns default class for finder operations. This is class for which the finder instance has been created.
	 * @return
	 */
	protected Class<? extends EntityType>  getSupportClass()
	{
		return mSupportClass;
	}
	
	protected void setSupportClass(Class<? extends EntityType> pSupportClass)
	{
		// Both checks throw IllegalArgumentException. The support class must be non-null and a
		// repository entity type.
		Assert.notNull(pSupportClass, "SupportClass can't be null");
		Assert.isAssignable(IRepositoryEntity.class, pSupportClass);
		
		this.mSupportClass = (Class<? extends EntityType>)pSupportClass;
	}
	
	/**
	 * Allows to set reference to the OdiEntityManager that will be used to execute finder operations.
	 * 
	 * @param pTopLinkOdiEntityManager
	 */
	public void setTopLinkOdiEntityManager(ITopLinkOdiEntityManager pTopLinkOdiEntityManager)
	{
		this.mTopLinkOdiEntityManager = pTopLinkOdiEntityManager;
	}
	
	/**
	 * Returns the ITopLinkOdiEntityManager attached to this finder instance. 
	 * @return
	 */
	protected ITopLinkOdiEntityManager getTopLinkOdiEntityManager()
	{
		return this.mTopLinkOdiEntityManager;
	}
	
	protected List<EntityType>  doFindAll(Expression expression)
	{
		// Defaults to a distinct read.
		return doFindAll(expression, false);
	}
	
        protected List<EntityType>  doFindAll(Expression expression, boolean noDistinct)
        {
            List<EntityType> result = null;
            
            // Casting through the raw List turns the untyped read result into List<EntityType>.
            // This is unchecked, so it relies on readAll returning only support-class instances.
            result = (List<EntityType>)(List)this.mTopLinkOdiEntityManager.readAll(mSupportClass, expression, noDistinct);
            
            return wrapListForPermissionChecking(result);
        }

    /**
     * @param result
     */
    protected List<EntityType> wrapListForPermissionChecking(List<EntityType> result)
    {
        // The security manager is looked up from the server session on every call. Entities the
        // user may not read are dropped from the list instead of raising an error, so the result
        // can be shorter than what was read. Single-entity lookups go through checkReadPermission
        // instead.
        oracle.odi.core.security.SecurityManager secmgr = SecurityHelper.findSecurityManagerFromSession( mTopLinkOdiEntityManager.getServerSession());
        ReadPermissionToBeCheckedList readPermissionList = new  ReadPermissionToBeCheckedList(secmgr, result);
        List<EntityType> entities = (List)secmgr.filterOnReadPermission(readPermissionList);
            
        return entities;
    }
	
	protected List<EntityType> doFindAll(ReadAllQuery readAllQuery)
	{
		// is same class or subclass
		Assert.isAssignable(this.mSupportClass, readAllQuery.getReferenceClass());
		
		List<EntityType> result = null;
		
		result = (List<EntityType>)(List)this.mTopLinkOdiEntityManager.readAll(readAllQuery);
		
		return wrapListForPermissionChecking(result);
	}
	
	protected EntityType doFind(Expression expression)
	{
		EntityType object = null;
		
		object = (EntityType)this.mTopLinkOdiEntityManager.read(this.mSupportClass, expression);
        checkReadPermission(object);
        return object;
	}
	
	protected void checkReadPermission(IRepositoryEntity object)
	{
	    // A missing entity returns without a check, so a lookup that finds nothing yields null
	    // rather than a permission error.
	    if (object == null) return;
        oracle.odi.core.security.SecurityManager secmgr = SecurityHelper.findSecurityManagerFromSession( mTopLinkOdiEntityManager.getServerSession());
        secmgr.checkPermission(Permission.getInstancePermission(PermissionType.READ, object));
	}
	
	public Collection findAll()
	{
            // Results are filtered on read permission like the other list finders.
            List result = (List)this.mTopLinkOdiEntityManager.findAll(this.mSupportClass);
            return wrapListForPermissionChecking(result);
	}
	
	public IOdiEntity findById(Serializable pId)
	{
	    IOdiEntity object =  this.mTopLinkOdiEntityManager.findById(this.mSupportClass, pId);
	    checkReadPermission(object);
	    return object;
	}
	
	public IRepositoryEntity findRepositoryEntityById(Serializable pId)
	{
	    IRepositoryEntity object =  this.mTopLinkOdiEntityManager.findRepositoryEntityById(this.mSupportClass, pId);
	    checkReadPermission(object);
	    return object;
	}
	
	public IOdiEntity findByGlobalId(String pGlobalId)
	{
		// A null global id returns null without querying the repository.
		if (pGlobalId == null) return null;
		
		IOdiEntity object =  this.mTopLinkOdiEntityManager.findByGlobalId(this.mSupportClass, pGlobalId);
        checkReadPermission(object);

		return object;
	}

	public Collection findByIds(Collection pIds)
    {
		// A null collection throws IllegalArgumentException.
		Assert.notNull(pIds, "Collection of IDs cannot be null");

		// Create a list of found objects
    	Collection<IOdiEntity> results = new ArrayList<IOdiEntity>();
		
        // Each id goes through findById, so the result keeps the input order and size. Ids that
        // match nothing add null entries, duplicates add repeated entries, and the permission
        // check applies to each element.
        Iterator i = pIds.iterator();
        while(i.hasNext())
        {
            Serializable id = (Serializable)i.next();
            results.add(this.findById(id));
        }

        return results;
    }
	
	/**
	 * This base implementation always returns null. Finders with customized methods override it.
	 */
	public <T> T invokeCustomizedFinderMethodFor(String methodName, Object param){
		return null;
	}

    public List<EntityType> executeQuery(OdiInstance odiInstance, TypedQuery<EntityType> q, final boolean withSecurity)
    {
        InternalAuthentication auth = ((InternalAuthentication)odiInstance.getSecurityManager().getCurrentAuthentication());
        // The query runs as a privileged action, so it is not limited by the current user's
        // permissions. Read-permission filtering happens only when withSecurity is true. Otherwise
        // every row is returned.
        PrivilegedAction action = new PrivilegedAction()
        {

            @Override
            public Object doAction()
            {
                List<EntityType> entities = q.getResultList();
                return entities;
            }
            
        };
        List<EntityType> entities = (List)auth.doPrivileged(action);
        if(withSecurity)
        {
            ReadPermissionToBeCheckedList readPermissionList =
                new ReadPermissionToBeCheckedList(odiInstance.getSecurityManager(), entities);
            entities =
            (List)odiInstance.getSecurityManager().filterOnReadPermission(readPermissionList);
        }
        return entities;
    }

    protected List<EntityType> executeFindAllJPQLQuery(String jpql, Object[][] parameters)
    {
        // Parameters are passed through unchanged, and the results are filtered on read
        // permission.
        List<EntityType> entities = (List<EntityType>)(List)getTopLinkOdiEntityManager().executeFindAllJPQLQuery(jpql, parameters, mSupportClass);
        return wrapListForPermissionChecking(entities);
    }
    
    /**
     * This method will look for a query with a name in the form: queryName - SupportClass.simpleName .
     * The query should have been registered in the descriptor of the support class.
     * @param queryName - used as the base name for finding the query in the descriptor's query manager.

     */
    protected DatabaseQuery findQuery(String queryName)
    {
        return findQuery(queryName, getTopLinkOdiEntityManager().getServerSession(), mSupportClass);
    }

    /**
     * The registered name is queryName plus "-" plus the class simple name. For example,
     * "findByName" on OdiFolder becomes "findByName-OdiFolder". addQuery builds the same form, so
     * names registered there are found here.
     */
    protected static DatabaseQuery findQuery(String queryName, Session session, Class supportClass)
    {
        ClassDescriptor descriptor = session.getDescriptor(supportClass);
        DatabaseQuery query = descriptor.getQueryManager().getQuery(queryName + "-" + supportClass.getSimpleName());
        return query;
    }
    
    protected void addQuery(String queryName, DatabaseQuery query)
    {
        addQuery(queryName, query, getTopLinkOdiEntityManager().getServerSession(), mSupportClass);
    }

    protected static void addQuery(String queryName, DatabaseQuery query, Session session, Class supportClass)
    {
        ClassDescriptor descriptor = session.getDescriptor(supportClass);
        descriptor.getQueryManager().addQuery(queryName + "-" + supportClass.getSimpleName(), query);
    }
    
    
    protected Object executeQuery(String queryName, Object... arguments)
    {
        return executeQuery(findQuery(queryName), arguments);
    }


    protected Object executeQuery(DatabaseQuery query, Object... arguments)
    {
        // Arguments are passed positionally in the order given.
        List<Object> listArguments = Arrays.asList(arguments);
        Object result;
        result = getTopLinkOdiEntityManager().executeQuery(query, listArguments);
        
        // A list result is filtered on read permission. A single result is checked with
        // checkReadPermission and must be an IOdiEntity, since any other non-null type fails the
        // cast.
        if (result instanceof List)
        {
            return wrapListForPermissionChecking((List)result);
        } 
        else
        {
        	if (result != null) {
        		checkReadPermission((IOdiEntity)result);
        		return result;
        	}
            
            return null;
        }
    }
    
    /**
     * Helper method to create an expression that matches when both the query argument
     * and the attribute are null, or when the attribute equals the argument.
     * Create an exp for an attribute directly on the IOdiObject.
     * @param builder
     * @param pEntityAtribName
     * @param pArgName
     * @return
     */
    public Expression addNullEqualsExpression(
        ExpressionBuilder builder, String pEntityAtribName, String pArgName) 
    {
        // Builds (argument IS NULL AND attribute IS NULL) OR attribute = argument. A plain
        // equality never matches a null argument in SQL, so without the first branch a null
        // argument would select nothing.
        return builder.getParameter(pArgName).isNull()
          .and(builder.get(pEntityAtribName).isNull()).or(
          builder.get(pEntityAtribName)
                 .equal(builder.getParameter(pArgName)));
    }
    
    /**
     * Helper method to create an expression that matches when both the query argument
     * and the nested attribute are null, or when the nested attribute equals the argument.
     * @param builder
     * @param pEntityParentAtribName - the name of the nested property of this entity.
     * @param pEntityAtribName - the name of the attribute on the nested entity.
     * @param pArgName - the name of the argument to compare against the property.
     * @return 
     */
    public Expression addNullEqualsExpression(
        ExpressionBuilder builder, String pEntityParentAtribName, String pEntityAtribName, String pArgName) 
    {
        // Same as the single-attribute form, but the attribute is read through the nested property
        // named by pEntityParentAtribName.
        return builder.getParameter(pArgName).isNull().and(builder.get(
                                                              pEntityParentAtribName)
                                                          .get(pEntityAtribName)
                                                          .isNull()).or(builder.get(pEntityParentAtribName).get(pEntityAtribName)
                                                                                   .equal(builder.getParameter(pArgName)));
    }
    
    /**
     * Helper method for converting the '*' wildcard to the '%' wildcard used by EclipseLink
     * in like expressions.
     *  
     * @param value - value of search criteria
     * @return value with '*' replaced by '%'
     */
    protected String convertWildcardsToEclipseLink(String value)
    {
        String result = null;
        
        if ( value != null ) 
        {
            // Null stays null. For example, "SRC_*" becomes "SRC_%". Any '_' or '%' already in the
            // value is kept, so those still act as LIKE wildcards.
            result = value.replace("*", "%");
        }

        return result;
    }
    
    protected Expression handleCaseSensitiveAndEquality(Expression exp, boolean useCaseSensitiveComparison,
                                                        boolean useEqualityComparison, String name)
    {
        /*
         * useCaseSensitiveComparison useEqualityComparison
         * 
         * true true exp.equal(name)
         * true false exp.like(convertWildcardsToEclipseLink(name))
         * false true exp.equalsIgnoreCase(name)
         * false false exp.likeIgnoreCase(convertWildcardsToEclipseLink(name))
         */
        if (useCaseSensitiveComparison)
        {
            if (useEqualityComparison)
            {
                // Equality paths pass name unchanged, so '*' is matched literally here.
                return exp.equal(name);
            }
            else
            {
                return exp.like(convertWildcardsToEclipseLink(name));
            }
        }
        else
        {
            if (useEqualityComparison)
            {
                return exp.equalsIgnoreCase(name);
            }
            else
            {
                return exp.likeIgnoreCase(convertWildcardsToEclipseLink(name));
            }
        }
    }
    
    /*
     * Finder implementations that return cached results.
     */
    private static String[] classesWithCachedFinderResults = 
       { "oracle.odi.domain.mapping.properties.finder.toplink.PropertyDefinitionFinderImpl",
       };
    
    /**
     * Returns the shared static array, not a copy, so changing an element affects every caller.
     */
    public static String[] getClassesWithCachedFinderResults() {
        return classesWithCachedFinderResults;
    }
}
