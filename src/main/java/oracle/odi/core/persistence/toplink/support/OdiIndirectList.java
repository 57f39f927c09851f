package oracle.odi.core.persistence.toplink.support;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import oracle.odi.core.repository.RepositoryAccessException;
import oracle.odi.core.repository.RepositoryAccessExceptionTranslator;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.Permission;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.PermissionType;
import oracle.odi.core.security.internal.ReadPermissionToBeCheckedIterator;
import oracle.odi.core.security.internal.ReadPermissionToBeCheckedList;
import oracle.odi.core.security.internal.ReadPermissionToBeCheckedListIterator;
import oracle.odi.domain.IRepositoryEntity;

import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A custom extension of the default TopLink container : {@link IndirectList}.<br>
 * {@link IndirectList} is a container conform to the <code>java.util.List</code> interface,
 * it is used in TopLink to ensure the lazy-loading mechanism for collection attributes<br>
 * <i>This class enables Security Permission Checks on read access to its elements</i><br>
 * <br>
 * The checks are only done when a security manager is available.
 *
 */
public class OdiIndirectList extends IndirectList {

    /**
     * Stays null when no security manager is found in the session, which turns every read check
     * into a no-op.
     */
    private  oracle.odi.core.security.SecurityManager  mSecurityManager;
	

	/**
     * 
     */
    public OdiIndirectList() {
        super();
    }

    /**
     * @param pCollection
     */
    public OdiIndirectList(Collection pCollection) {
        super(pCollection);
    }

    /**
     * @param pInitialCapacity
     * @param pCapacityIncrement
     */
    public OdiIndirectList(int pInitialCapacity, int pCapacityIncrement) {
        super(pInitialCapacity, pCapacityIncrement);
    }

    /**
     * @param pInitialCapacity
     */
    public OdiIndirectList(int pInitialCapacity) {
        super(pInitialCapacity);
    }
	
	/**
	 * Centralized security checks for read access    
	 */
    private Object checkReadPermission(Object object) throws PermissionDeniedException {
    	if (mSecurityManager != null) {
			// Every element is treated as an IRepositoryEntity; another element type throws
			// ClassCastException when security is active.
			mSecurityManager.checkPermission(Permission.getInstancePermission(PermissionType.READ, (IRepositoryEntity) object));
    	}
 		return object;
    }

    /**
     * Initialize the control of permissions using the {@link ValueHolderInterface}'s
	 * session properties
	 */
    public void setValueHolder(ValueHolderInterface pValueholderinterface) {
    	// Resolved only once, from the first value holder; later value holders do not replace it.
    	if (mSecurityManager == null) {
        	mSecurityManager = SecurityHelper.getOdiSecurityManager(pValueholderinterface);
        }
    	super.setValueHolder(pValueholderinterface);
    }
    
    /**
     * Translates Toplink exceptions into repository access exceptions when possible
     */
    protected Vector buildDelegate() {
    	try {
    		return super.buildDelegate();
    	} catch (RuntimeException pRTException) {
    		// Try to transform in repository exception
    		RepositoryAccessExceptionTranslator excTranslator = (RepositoryAccessExceptionTranslator) SessionPropertyHelper.getFromValueHolder(getValueHolder(), SessionPropertyHelper.EXCEPTION_TRANSLATOR_PROP_NAME);
    		if (excTranslator!=null) {
    			RepositoryAccessException translatedExc = excTranslator.translateExceptionIfPossible(pRTException);
    			// Untranslatable exceptions are rethrown unchanged so the original cause is kept.
    			if (translatedExc==null) {
    				throw pRTException;
    			} else {
    				throw translatedExc;
    			} 
    		} else {
    			throw pRTException; 
    		}
		} 
    }

    /* 
     * Methods to manage read permission 
     */
    public Object get(int pI) {
        // The element is loaded first and then checked, so a denied read throws instead of
        // returning it.
        return checkReadPermission(super.get(pI));
    }
    public Iterator iterator() {
    	// Without a security manager the plain iterator is returned to avoid wrapping costs.
    	if (mSecurityManager == null) {
    		return super.iterator();
    	} else {
	        return new ReadPermissionToBeCheckedIterator(this.mSecurityManager, super.iterator());
    	}
    }
    public ListIterator listIterator() {
    	if (mSecurityManager == null) {
    		return super.listIterator();
    	} else {
    		return new ReadPermissionToBeCheckedListIterator(this.mSecurityManager, super.listIterator());
    	}
    }
    public ListIterator listIterator(int index) {
    	if (mSecurityManager == null) {
    		return super.listIterator(index);
    	} else {
    		return new ReadPermissionToBeCheckedListIterator(this.mSecurityManager, super.listIterator(index));
    	}
    }
    public Object remove(int index) {
        // The element is removed before the check, so a denied read still leaves it removed from
        // the list.
        return checkReadPermission(super.remove(index));
    }
    public List subList(int fromIndex, int toIndex) {
    	if (mSecurityManager == null) {
    		return super.subList(fromIndex, toIndex);
    	} else {
    		// Views over the list are wrapped too, so reads through them are checked as well.
    		return new ReadPermissionToBeCheckedList(this.mSecurityManager, super.subList(fromIndex, toIndex));
    	}
    }

    /*
     * Secured methods from IndirectList (using iterator with read permission checks)
     */
    public Object[] toArray() {
    	boolean hasAllReadPermission = true;
    	// Walks the checking iterator only to trigger a permission check per element; the values
    	// themselves are discarded.
    	Iterator it = this.iterator();
    	try {
    		while (it.hasNext()) {
				it.next();
			}			
		}
		catch (PermissionDeniedException pde) {
		 // One denied element is enough to refuse the whole array.
		 hasAllReadPermission = false;
		 pde.printStackTrace();
		 }
    	if (hasAllReadPermission) {
    		// The array is built only after every element passed the check, so no partial array is
    		// ever returned.
    		return super.toArray();
    	}
    	// otherwise we don't have the security to see the array
    	throw new PermissionDeniedException(Messages.ERR_SECURITY_READ_PERMISSION);
    }
    public Object[] toArray(Object[] a) {
    	boolean hasAllReadPermission = true;
    	// Same all-or-nothing check as toArray(), but the denial is not printed.
    	Iterator it = this.iterator();
    	try {
    		while (it.hasNext()) {
				it.next();
			}			
		}
		catch (PermissionDeniedException pde) {
			 hasAllReadPermission = false;
		 }
    	if (hasAllReadPermission) {
    		return super.toArray(a);
    	}
    	// otherwise we don't have the security to see the list
    	throw new PermissionDeniedException(Messages.ERR_SECURITY_READ_PERMISSION);
    }

}
