package oracle.odi.debugfwk.core.internal.state;

/**
 * Interface for VO objects that contain the SQL code executed by ODI.
 * Used by the Datapeeking feature.
 *
 */
public interface ICode {
    public void setSourceCode(String source);
    public void setTargetCode(String target);
    public String getSourceCode();
    public String getTargetCode();
    public void setInvalidSourceCode(boolean invalidSrc);
    public void setInvalidTargetCode(boolean invalidTgt);
    public boolean isInvalidSourceCode();
    public boolean isInvalidTargetCode();

    /**
     * Maps a data-changing statement to a "select * from" query on the table it touches; other
     * input comes back unchanged.
     */
    String convertToSelectQuery(String aCode);
}
