/*
 * Lets shortcut handling read and replace the datastore used by one StepDataStore. The base object
 * is the step's real datastore and the shortcut is the stored shortcut, if any; setShortcutable
 * splits an incoming object into those two parts, and de-materialization takes the same path. The
 * step serves as the consumer and its parent package as the consuming entity.
 */
package oracle.odi.domain.project;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.shortcuts.IOdiShortcutConsumer;
import oracle.odi.domain.shortcuts.IOdiShortcutable;

/**
* This class implements IOdiShortcutConsumer. In the ODI domain object model, a
* StepDataStore object "consumes" an OdiDataStore object.
* 
*/
public class StepDataStoreShortcutAdapter implements IOdiShortcutConsumer {

        /**
         * Constructor is not available (private default constructor).
         */
        private StepDataStoreShortcutAdapter() {
            // This is an adapter class. Constructor is not available.  (private
            // default constructor)
        }

        private StepDataStore mStepDataStore;
        private OdiInstance mOdiInstance;
        
        /**
         * Constructor
         */
        public StepDataStoreShortcutAdapter( StepDataStore pStepDataStore, OdiInstance pOdiInstance ) {
            mStepDataStore = pStepDataStore;
            mOdiInstance = pOdiInstance;
        }

        /////////////////////////////////// Implements IOdiShortcutConsumer ////////////////////////////////////////////////// 

        /**
         * @see IOdiShortcutConsumer#getBaseObject()
         */
        @Override
        public IOdiShortcutable getBaseObject() {
            return mStepDataStore.getDataStore();
        }

        /**
         * @see IOdiShortcutConsumer#getShortcut()
         */
        @Override
        public  IOdiShortcutable getShortcut() {
            return mStepDataStore.getDataStoreShortcut();
        }

        /**
         * @see IOdiShortcutConsumer#setShortcutable(IOdiShortcutable)
         */
        @Override
        public boolean setShortcutable(IOdiShortcutable pShortcutable) {
            
            // The shortcut is set first: a shortcut object is stored as is, while a plain
            // datastore clears any stored shortcut to null.
            mStepDataStore.setDataStoreShortcut(
                    pShortcutable.isShortcut() ? (OdiDataStore) pShortcutable : null);

            // The real object is always stored; setDataStore rejects null, so this throws if
            // getRealObject returns null.
            mStepDataStore.setDataStore( 
                (OdiDataStore) pShortcutable.getRealObject() );
            
            // Always reports true; a rejected value surfaces only as an exception from the setters
            // above.
            return true;
        }


        /**
         * @see  IOdiShortcutConsumer#getConsumerEntity()
         */
        @Override
        public IOdiEntity getConsumerEntity() {
            return mStepDataStore.getParentPackage();
        }

        /**
         * @see  IOdiShortcutConsumer#setShortcutableForDeMaterialize(IOdiShortcutable)
         */
        @Override
        public boolean setShortcutableForDeMaterialize(IOdiShortcutable pShortcutable) {
            // De-materializing reuses setShortcutable, so the shortcut is cleared whenever the
            // passed object is not itself a shortcut.
            return setShortcutable(pShortcutable);
        }


    /**
     * @see IOdiShortcutConsumer#getConsumer()
     */
    @Override
    public IRepositoryEntity getConsumer() {
        return mStepDataStore;
    }
}
