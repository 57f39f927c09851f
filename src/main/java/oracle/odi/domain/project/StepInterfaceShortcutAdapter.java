/*
 * Lets shortcut handling read and replace the interface used by one StepInterface, in the same way
 * as the datastore adapter. Reads go through the step's getters, which in redirect mode resolve
 * the interface from the step's mapping and cache it. setShortcutable sets the shortcut before the
 * real interface, and de-materialization reuses it.
 */
package oracle.odi.domain.project;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.shortcuts.IOdiShortcutConsumer;
import oracle.odi.domain.shortcuts.IOdiShortcutable;

/**
* This class implements IOdiShortcutConsumer. In the ODI domain object model, a StepInterface
* object "consumes" an OdiInterface object.
* 
*/
public class StepInterfaceShortcutAdapter implements IOdiShortcutConsumer {

        /**
         * Constructor is not available (private default constructor).
         */
        private StepInterfaceShortcutAdapter() {
            // This is an adapter class. Constructor is not available.  (private
            // default constructor)
        }

        private StepInterface mStepInterface;
        private OdiInstance mOdiInstance;
        
        /**
         * Constructor
         */
        public StepInterfaceShortcutAdapter( StepInterface pStepInterface, OdiInstance pOdiInstance) {
            mStepInterface = pStepInterface;
            mOdiInstance = pOdiInstance;
        }


        /////////////////////////////////// Implements IOdiShortcutConsumer ////////////////////////////////////////////////// 
        
        /**
         * @see IOdiShortcutConsumer#getBaseObject()
         */
        @Override
        public IOdiShortcutable getBaseObject() {
            // Outside redirect mode this is the stored interface; in redirect mode it is looked up
            // from the mapping once and then cached in the step.
            return mStepInterface.getOdiInterface();
        }

        /**
         * @see IOdiShortcutConsumer#getShortcut()
         */
        @Override
        public IOdiShortcutable getShortcut() {
            return mStepInterface.getOdiInterfaceShortcut();
        }

        /**
         * @see IOdiShortcutConsumer#setShortcutable(IOdiShortcutable)
         */
        @Override
        public boolean setShortcutable(IOdiShortcutable pShortcutable) {
        
                // In redirect mode this setter clears the step's cached interface when the mapping
                // shortcut changes, so it runs before setOdiInterface, which can refill that
                // cache.
                mStepInterface.setOdiInterfaceShortcut( 
                        pShortcutable.isShortcut() ? (OdiInterface) pShortcutable : null
                );
                
                // Outside redirect mode this asserts the interface belongs to the same project as
                // the package's folder, so an interface from another project throws here.
                mStepInterface.setOdiInterface( 
                        (OdiInterface) pShortcutable.getRealObject()
                );
                
            // Always reports true; failures surface as exceptions from the setters.
            return true;
        }

        /**
         * @see  IOdiShortcutConsumer#getConsumerEntity()
         */
        @Override
        public IOdiEntity getConsumerEntity() {
            
            return mStepInterface.getParentPackage();
        }
        
        /**
         * @see  IOdiShortcutConsumer#setShortcutableForDeMaterialize(IOdiShortcutable)
         */
        @Override
        public boolean setShortcutableForDeMaterialize(IOdiShortcutable pShortcutable) {

            return setShortcutable(pShortcutable);
        }

    /**
     * @see IOdiShortcutConsumer#getConsumer()
     */
    @Override
    public IRepositoryEntity getConsumer() {
        return mStepInterface;
    }
}
