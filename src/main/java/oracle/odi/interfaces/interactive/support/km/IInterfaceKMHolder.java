package oracle.odi.interfaces.interactive.support.km;

import java.util.List;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiKM;

/**
 * Interface to model a evaluation layer around the access to a IKM/LKM/CKM for an IIGC component.
 */
public interface IInterfaceKMHolder {
    /**
     * Getter for the km attached to the holder.
     *
     * @return the attached km.
     */
    OdiKM getKM();

    /**
     * Setter for the km.
     *
     * @param pKM the km to attach.
     */
    void setKM(OdiKM pKM);

    /**
     * Getter for the km options attached to the IIGC component for the attached km.
     *
     * @return the km options. The result may be empty if no KM is set.
     */
    List<IOptionValue> getKMOptions();
}
