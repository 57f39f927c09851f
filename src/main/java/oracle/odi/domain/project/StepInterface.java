package oracle.odi.domain.project;

import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
* This step represents the execution of an Interface or an Interface Shortcut.
* In redirect mode the Interface is backed by a Mapping.
* 
*/
public class StepInterface extends StepMapping {

    /**
     * In redirect mode these cache Interfaces built from the Mapping; setters clear or replace
     * them so that they stay in step with the Mapping links.
     */
    private OdiInterface transientInterface;

    private OdiInterface transientInterfaceShortcut;

    // Entity manager used to retrieve the Interface in redirect mode
	ITopLinkOdiEntityManager em = null;

	/**
	 * Private constructor for hydration
	 */
	private StepInterface() {
		super();
		action = "F";
	}

	/**
	 * Constructor
	 * 
	 * @param pPackage
	 *            The parent package that will contains the step
	 * @param pInterface
	 *            The Interface that will be linked to the step
	 * @param pName
	 *            The name of the created step
	 */
	public StepInterface(final OdiPackage pPackage, final OdiInterface pInterface, final String pName) {

		super(pPackage, pName);
		if (pInterface.isShortcut()) {
			setOdiInterfaceShortcut(pInterface);
		}
		setOdiInterface(pInterface.getRealObject());
		action = "F";
	}

	/**
	 * @return The Interface contained in the step
	 */
	public OdiInterface getOdiInterface() {
	    // Outside redirect mode the Interface is stored directly. In redirect mode it is derived
	    // from the Mapping once and then cached.
	    if ( !OdiInterface.isRedirectMode() ) 
	        return (OdiInterface)ValueHolderHelper.getValue(mInterface); 

		if (transientInterface == null)
			transientInterface = OdiInterface.retrieveOdiInterface(getMapping().getRealObject(), em);

		return transientInterface;
	}

	/**
	 * Link the newly created Interface to the step
	 * 
	 * @param pInterface
	 *            The newly created Interface
	 */
	protected void setOdiInterface(final OdiInterface pInterface) {
	    Assert.notNull(pInterface, "Interface"); //$NON-NLS-1$
	    // Outside redirect mode the Interface must belong to the same project as the package.
	    if ( !OdiInterface.isRedirectMode() ) {
	        Assert.isTrue(pInterface.getFolder().getProject().equals(getParentPackage().getParentFolder().getProject()), 
	                Messages.ERR_PROJECT_PACKAGE_INTERFACE_MUST_BE_OWNED_BY_THE_SAME_PROJECT, new Object[0]);
	        mInterface.setValue(pInterface);
	    }else{
	        // this is a 12c Mapping
	        Mapping mapping = pInterface.get12cMappingObject();
	        // Only non-shortcut Mappings are accepted here; shortcuts go through
	        // setOdiInterfaceShortcut.
	        Assert.isFalse(mapping.isShortcut());
	        // When the same Mapping is set again, the cache and the deployment spec are left as
	        // they are.
	        if (!(mapping == getMapping())){
	            transientInterface = pInterface;
	            transientInterfaceShortcut = null;
	            // The deployment spec is set before the Mapping is replaced.
	            setDefaultDeploySpec(mapping);
	            setMapping(mapping);
	        }
	    }
	}

	/**
	 * @return The Interface's shortcut contained in the step
	 */
	public OdiInterface getOdiInterfaceShortcut() {
        if ( !OdiInterface.isRedirectMode() ) 
            return (OdiInterface)ValueHolderHelper.getValue(interfaceShortcut);  

	    // The cache is rebuilt from the Mapping shortcut on first access; a null shortcut still
	    // gives a retrieve call.
	    if (transientInterfaceShortcut == null)
	        transientInterfaceShortcut = OdiInterface.retrieveOdiInterface(getMappingShortcut(), em);

	    return transientInterfaceShortcut;
	}

	/**
	 * Link the shortcut of the newly created Interface to the step
	 * 
	 * @param pInterface
	 *            The shortcut of the newly created Interface
	 */
	protected void setOdiInterfaceShortcut(final OdiInterface pInterface) {
	    if ( !OdiInterface.isRedirectMode() ) {
	        if (pInterface != null){
	            Assert.isTrue(pInterface.getFolder().getProject().equals(getParentPackage().getParentFolder().getProject()), 
	                    Messages.ERR_PROJECT_PACKAGE_INTERFACE_MUST_BE_OWNED_BY_THE_SAME_PROJECT, new Object[0]);
	        }
			interfaceShortcut.setValue(pInterface);
		}else{
            if (pInterface != null){
                // this is a 12c Mapping like "mapping shortcut"
                Mapping mapping = pInterface.get12cMappingObject();
                Assert.isTrue(mapping.isShortcut());
                
                // Setting the same Mapping shortcut again does nothing, so both caches are kept.
                if (mapping == getMappingShortcut())
                    return;
                
                // The cached Interface is cleared because the real object may differ for the new
                // shortcut.
                transientInterface = null;
                transientInterfaceShortcut = pInterface;
                setMappingShortcut(mapping);
            }
            else {
                transientInterfaceShortcut = null;
                setMappingShortcut(null);
            }
        }
	}

	public StepMapping get12StepMappingObject() { return null; }
}
