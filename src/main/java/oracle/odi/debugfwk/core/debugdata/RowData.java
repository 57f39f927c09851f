/*
 * Holds one row of a query result as an array of cells, bound to XML element by element. Rows
 * compare cell by cell in position order through Cell.equals, and toString joins the cell values
 * for display.
 */
package oracle.odi.debugfwk.core.debugdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.core.api.IJsonAble;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(Cell.class)
public class RowData implements IJsonAble {

    @XmlElement
    private Cell[] cells;

    public RowData() {
        this(null);
    }

    public RowData(Cell[] pCells) {
        cells = pCells;
    }

    public Cell[] getCells() {
        return cells;
    }

    /**
     * Package-private, so outside code sets the cells only through the constructor.
     */
    void setCells(Cell[] pCells) {
        cells = pCells;
    }
    
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(getCells() != null && getCells().length > 0) {
            for(Cell c : getCells()) {
                // A null cell value appends as "null"; cells "1" and "x" give "1 | x | ".
                builder.append(c.getValue()).append(" | ");
            }
        }
        return builder.toString();
    }
    
    
    /*
     * Two rows equal when their cells equal
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject instanceof RowData) {
            RowData r = (RowData)anObject;
            // Two rows with null cell arrays are equal without reaching compare.
            if(getCells() == null && r.getCells() == null) return true;
            return compare(getCells(), r.getCells());
        }
        return false;
    }
    
    /**
     * Exactly one null array gives false; otherwise lengths and then each cell must match in
     * order, so rows ["1","x"] and ["x","1"] are not equal.
     */
    private boolean compare(Cell[] r01, Cell[] r02) {
        // One has cells and one doesn't
        if(r01 == null ^ r02 == null) return false;
        // Both not null by this point
        // size mismatch
        if(r01.length != r02.length) return false;
        // match up each cell
        for(int i = 0; i < r01.length; i++) {
            if(!r01[i].equals(r02[i])) return false;
        }
        return true;
    }
    
}
