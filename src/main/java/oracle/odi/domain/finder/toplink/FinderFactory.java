package oracle.odi.domain.finder.toplink;

import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.repository.InvalidRepositoryAccessApiUsageException;
import oracle.odi.core.repository.RepositoryAccessException;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiInterface;

/**
 * This class allows to create an implementation of the each entity finder. 
 */
public abstract class FinderFactory
{
    /**
     * This method creates a finder instance for the requested entity class.
     * 
     * @param pEntityType Entity class for which the finder should be created
     * @param pEntityManager OdiEntityManager to be used by the finder as a context for reading/writing objects to/from repository
     * @return concrete finder implementation compatible with the passed entity class
     */
    public static IFinder createFinder(Class<? extends IOdiEntity> pEntityType, ITopLinkOdiEntityManager pEntityManager)
    {
        
        // The finder class is <entity package>.finder.toplink.<entity simple name>FinderImpl
        StringBuilder finderClassName = new StringBuilder(pEntityType.getName());
        // Index of the last dot, which separates the package from the simple name. With no dot the
        // index is -1, insert throws StringIndexOutOfBoundsException, and the catch below wraps
        // it.
        int idx = finderClassName.lastIndexOf(".");

        // For example, "a.b.OdiFolder" becomes "a.b.finder.toplink.OdiFolder" and then
        // "a.b.finder.toplink.OdiFolderFinderImpl".
        finderClassName.insert(idx, ".finder.toplink");
        finderClassName.append("FinderImpl");

        try
        {
            // A missing finder class raises ClassNotFoundException, which is wrapped as an
            // uncategorized exception below.
            Class finderClass = Class.forName(finderClassName.toString());

            // Validate that the finder class is a valid one
            if (!AbstractTopLinkOdiEntityManagerFinder.class.isAssignableFrom(finderClass))
            {
                throw new InvalidRepositoryAccessApiUsageException(
                    Messages.ERR_REPOSITORY_ACCESS_INVALID_FINDER_CLASS,
                    finderClass);
            }

            // Requires an accessible no-argument constructor. A new finder is created on every
            // call, and nothing is cached.
            AbstractTopLinkOdiEntityManagerFinder<IOdiEntity> finder = (AbstractTopLinkOdiEntityManagerFinder<IOdiEntity>)finderClass.newInstance();
            
            finder.setTopLinkOdiEntityManager(pEntityManager);
            
            return finder;
        } 
        catch (RepositoryAccessException ex)
        {
            // Rethrown unchanged so it is not wrapped again as an uncategorized exception.
            throw ex;
        }
        catch (Exception e)
        {
            // Wrap all other errors disguised as an uncategorized exception
            throw new InvalidRepositoryAccessApiUsageException(e,
                Messages.ERR_REPOSITORY_ACCESS_UNCATEGORIZED_EXCEPTION);
        }
    }

    /**
     * This method tells whether a customized finder exists for the requested method of the entity class.
     * 
     * @param clazz Entity class
     * @param methodName Name of the finder method
     * @return true if a customized finder implementation exists for the specified method
     */
    public static boolean hasCustomizedFinderFor(Class<?> clazz, String methodName){
        // methodName is ignored. Only the simple name is compared, so any class named OdiInterface
        // matches while redirect mode is on.
        return OdiInterface.isRedirectMode() && clazz.getSimpleName().equals("OdiInterface");
    }

    /**
     * This method invokes a customized finder implementation instance for the requested method of the entity class.
     * 
     * @param clazz Entity class for which the finder should be created
     * @param pEntityManager OdiEntityManager to be used by the finder as a context for reading/writing objects to/from repository
     * @param methodName Name of the finder method to invoke
     * @param param Parameter passed to the finder method
     * @return result of the customized finder method
     */
    public static <T> T invokeCustomizedFinderFor(Class clazz, ITopLinkOdiEntityManager pEntityManager, String methodName, Object param){
        // Builds a fresh finder each time. The base finder returns null unless the concrete finder
        // overrides invokeCustomizedFinderMethodFor.
        AbstractTopLinkOdiEntityManagerFinder<IOdiEntity> finder = (AbstractTopLinkOdiEntityManagerFinder<IOdiEntity>)createFinder(clazz,pEntityManager);
        return finder.invokeCustomizedFinderMethodFor(methodName,param);

    }


}
