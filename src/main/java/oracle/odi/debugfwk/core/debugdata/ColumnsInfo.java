/*
 * Describes the columns of a query result as an ordered array of headers, each holding a name
 * written as CDATA and an integer type written as an XML attribute. Equality runs down the array,
 * comparing header against header in position order, and toString joins the names for display.
 * Both classes keep package-private setters, so outside code sets values only through the
 * constructors.
 */
package oracle.odi.debugfwk.core.debugdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.IJsonAble;

import org.eclipse.persistence.oxm.annotations.XmlCDATA;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ColumnsInfo implements IJsonAble {

    @XmlRootElement
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ColumnHeader implements IJsonAble{

        @XmlCDATA
        private String columnName;
        
        @XmlAttribute
        private int columnType;
        
        public ColumnHeader() {
            // Defaults to an empty name and type -1.
            this("", -1);
        }

        public ColumnHeader(String pName, int pType) {
            columnName = pName;
            columnType = pType;
        }

        public String getColumnName() {
            return columnName;
        }

        void setColumnName(String pColumnName) {
            columnName = pColumnName;
        }

        public int getColumnType() {
            return columnType;
        }

        void setColumnType(int pColumnType) {
            columnType = pColumnType;
        }
        
        @Override
        public boolean equals(Object anObject) {
            if (this == anObject) return true;
            if (anObject instanceof ColumnHeader) {
                ColumnHeader h = (ColumnHeader)anObject;
                // Calls equals on this header's name, so the name must be non-null here; ("ID", 4)
                // equals ("ID", 4) but not ("ID", 12).
                return (getColumnName().equals(h.getColumnName()) &&
                        (getColumnType() == h.getColumnType()));
            }
            return false;
        }
    }
    
    
    @XmlElement
    private ColumnHeader[] columnHeaders;

    public ColumnsInfo() {
        // Leaves the header array null, which equals any other ColumnsInfo whose array is also
        // null.
        this(null);
    }
    
    public ColumnsInfo(ColumnHeader[] pColumns) {
        columnHeaders = pColumns;
    }

    public ColumnHeader[] getColumnHeaders() {
        return columnHeaders;
    }

    void setColumnHeaders(ColumnHeader[] pColumnHeaders) {
        columnHeaders = pColumnHeaders;
    }
    
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each name is followed by " | ", so headers A and B give "A | B | "; a null or empty
        // array gives an empty string.
        if(getColumnHeaders() != null && getColumnHeaders().length > 0) {
            for(ColumnHeader h : getColumnHeaders()) {
                builder.append(h.getColumnName()).append(" | ");
            }
        }
        return builder.toString();
    }
    
    
    /*
     * Two columnsInfo equal when (1) all columnheaders equal (2) sizeOfColumns equal
     */
    @Override
    public boolean equals(Object anObject) {
      if (this == anObject) return true;
      if(anObject instanceof ColumnsInfo){
        ColumnsInfo info = (ColumnsInfo)anObject;
        // Two null arrays are equal; every other combination goes to compare.
        if (getColumnHeaders()==null && info.getColumnHeaders() == null) return true;
        return compare(getColumnHeaders(), info.getColumnHeaders());
      }
      return false;
    }
    
    /**
     * The XOR is true when exactly one array is null, giving false; then lengths must match, then
     * headers are matched by position, so the same headers in another order are not equal.
     */
    private boolean compare(ColumnHeader[] c01, ColumnHeader[] c02) {
        // One has header cell information and one doesn't
        if(c01 == null ^ c02 == null) return false;
        // Both not null by this point
        // size mismatch
        if(c01.length != c02.length) return false;
        // match up each header
        for(int i = 0; i < c01.length; i++) {
            if(!c01[i].equals(c02[i])) return false;
        }
        return true;
    }
}
