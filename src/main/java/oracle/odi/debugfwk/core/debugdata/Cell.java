/*
 * Holds one string value of a result row, written to XML as CDATA and compared by value.
 */
package oracle.odi.debugfwk.core.debugdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.IJsonAble;

import org.eclipse.persistence.oxm.annotations.XmlCDATA;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Cell implements IJsonAble {

    @XmlCDATA
    private String value;

    
    /**
     * Leaves the value null; JAXB needs a no-argument constructor to create instances when
     * unmarshalling.
     */
    public Cell(){
        this(null);
    }

    public Cell(String pValue) {
        value = pValue;
    }

    public String getValue() {
        return value;
    }

    /**
     * Package-private, so only code in this package can replace the value after construction.
     */
    void setValue(String pValue) {
        value = pValue;
    }
    
    /*
     * Two cells equal when their values equal
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject instanceof Cell) {
            Cell c = (Cell)anObject;
            // A null value equals only another null value; otherwise String.equals decides, so new
            // Cell("a") equals another new Cell("a").
            return (getValue()==null)?(c.getValue() == null):(getValue().equals(c.getValue()));
        }
        return false;
    }
    

}
