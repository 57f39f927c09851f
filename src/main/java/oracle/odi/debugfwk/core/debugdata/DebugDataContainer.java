package oracle.odi.debugfwk.core.debugdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.core.api.IJsonAble;

/**
 * The model for data retrieved by running a query.
 * It is comprised of
 * <ul>
 *   <li>the size of the query result</li>
 *   <li>the column names of the query result</li>
 *   <li>the data returned from query execution</li>
 *   <li>any execution exceptions thrown during query execution</li>
 * </ul>
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ColumnsInfo.class, ColumnsInfo.ColumnHeader.class, RowData.class})
public class DebugDataContainer implements IJsonAble {

    // Holds the exception text; when it is set, toString returns only that text.
    @XmlElement
    private String executionException;
    
    @XmlElement
    private ColumnsInfo columnsInfo;
    
    @XmlElement
    private RowData[] rowData;
    
    @XmlAttribute
    private long resultSize;
    
    // A resultSize of -1 marks a container that holds no result yet.
    public DebugDataContainer(){
        this(-1, null, null, null);
    }

    public DebugDataContainer(long pResultSize, ColumnsInfo pColsInfo, RowData[] pRows, String pExecutionException) {
        resultSize = pResultSize;
        columnsInfo = pColsInfo;
        rowData = pRows;
        executionException = pExecutionException;
    }

    public long getResultSize() {
        return resultSize;
    }

    void setResultSize(long pResultSize) {
        resultSize = pResultSize;
    }

    public ColumnsInfo getColumnsInfo() {
        return columnsInfo;
    }

    void setColumnsInfo(ColumnsInfo pColumnsInfo) {
        columnsInfo = pColumnsInfo;
    }

    public RowData[] getRowData() {
        return rowData;
    }

    void setRowData(RowData[] pRowData) {
        rowData = pRowData;
    }

    public String getExecutionException() {
        return executionException;
    }

    void setExecutionException(String pExecutionException) {
        executionException = pExecutionException;
    }

    // Output is the header line and then one line per row, with no separator between the header
    // and the first row.
    public String toString() {
        if(getExecutionException() != null) return getExecutionException();
        StringBuilder builder = new StringBuilder();
        if(getColumnsInfo() != null) {
            builder.append(getColumnsInfo().toString());
        }
        if(getRowData() != null && getRowData().length > 0) {
            for(RowData d : getRowData()) {
                builder.append(d.toString()).append("\n");
            }
        }
        return builder.toString();
    }
    
    
    /**
     * TWO DebugDataContainer object equal when their (1) ResultSize equals (2)ColumnsInfo equals (3) RowData equals
     * When only one ColumnsInfo is null, they are not equal
     * when both ColumnsInfo are null, they are equal when ResultSize and ExecutionException equal
     */
    @Override
    public boolean equals(Object anObject) {
      // With both ColumnsInfo present, the result size, the columns and the rows are compared and
      // the exception text is ignored. Otherwise both ColumnsInfo must be null, and only the
      // result size and exception text count.
      if (this == anObject) return true;
      if(anObject instanceof DebugDataContainer){
        DebugDataContainer c = (DebugDataContainer)anObject;
        // If the size or the columns differ, this falls through to the final false.
        if(getColumnsInfo() != null && c.getColumnsInfo() != null) {
          if(getResultSize() == c.getResultSize() &&
              getColumnsInfo().equals(c.getColumnsInfo())){
            if (getRowData()==null && c.getRowData()== null) return true;
            return compare(getRowData(), c.getRowData());
          }
        } else {
            if(getResultSize() != c.getResultSize()) return false;
            if(getColumnsInfo() != null || c.getColumnsInfo() != null) return false;
            // Null-safe comparison: two null exceptions are equal, one null and one non-null are
            // not.
            if(getExecutionException() == null || c.getExecutionException() == null){
                return (getExecutionException()==null&& c.getExecutionException()==null);
            }
            return (getExecutionException().equals(c.getExecutionException()));
        }
      }
      return false;
    }
    
    // Same contract as ColumnsInfo.compare: rows must match in count and order, and a null entry
    // in r01 throws.
    private boolean compare(RowData[] r01, RowData[] r02) {
        // One has Row data and one doesn't
        if(r01 == null ^ r02 == null) return false;
        // Both not null by this point
        // size mismatch
        if(r01.length != r02.length) return false;
        // match up each row
        for(int i = 0; i < r01.length; i++) {
            if(!r01[i].equals(r02[i])) return false;
        }
        return true;
    }

}
