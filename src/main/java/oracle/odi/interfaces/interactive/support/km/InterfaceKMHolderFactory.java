package oracle.odi.interfaces.interactive.support.km;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.support.km.holder.KMHolderSourceSetLKM;
import oracle.odi.interfaces.interactive.support.km.holder.KMHolderStagingAreaLKM;
import oracle.odi.interfaces.interactive.support.km.holder.KMHolderTargetCKM;
import oracle.odi.interfaces.interactive.support.km.holder.KMHolderTargetIKM;

/**
 * Factory for {@link IInterfaceKMHolder}.
 */
public class InterfaceKMHolderFactory {

    /**
     * Enum describing the various types of implemented holders.
     */
    public enum HolderType {
        SOURCE_SET_LKM,
        STAGING_AREA_LKM,
        TARGET_IKM,
        TARGET_CKM;
    }

    /**
     * Factory method.
     *
     * @param pInterfaceSubComponent the IIGC component for which the holder is created. It should be of the
     *                               corresponding sub-type of IInterfaceSubComponent :
     *                               <ul>
     *                               <li> SOURCE_SET_LKM --> SourceSet</li>
     *                               <li> STAGING_AREA_LKM --> StagingArea</li>
     *                               <li> TARGET_IKM --> TargetDataStore</li>
     *                               <li> TARGET_CKM --> TargetDataStore</li>
     *                               </ul>
     * @param pHolderType            the type of holder to create.
     * @return the instantiated holder.
     * @throws InterfaceIllegalArgumentException when the holder type is not supported.
     */
    public static IInterfaceKMHolder getKMHolderFor(
            IInterfaceSubComponent pInterfaceSubComponent,
            HolderType pHolderType) {

        // A null holder type throws NullPointerException from the switch, before the default
        // branch can raise the interface exception.
        switch (pHolderType) {
            case SOURCE_SET_LKM:
                // The cast is not checked beforehand, so a component of the wrong subtype throws
                // ClassCastException instead of InterfaceIllegalArgumentException.
                return new KMHolderSourceSetLKM((SourceSet)pInterfaceSubComponent);
            case STAGING_AREA_LKM:
                return new KMHolderStagingAreaLKM((OdiInterface.StagingArea)pInterfaceSubComponent);
            case TARGET_CKM:
                // CKM and IKM holders both wrap the same TargetDataStore; only the holder class
                // differs.
                return new KMHolderTargetCKM((OdiInterface.TargetDataStore)pInterfaceSubComponent);
            case TARGET_IKM:
                return new KMHolderTargetIKM((OdiInterface.TargetDataStore)pInterfaceSubComponent);
            // Reached only if a constant is added to HolderType without a case here, since all
            // four current constants are handled above.
            default:
                // type is invalid
                throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("INVALID_KM_HOLDER_TYPE"), pHolderType);
        }
    }
}
