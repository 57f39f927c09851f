package oracle.odi.debugfwk.core.internal.state;

/**
 * Interface for VO objects that contain the data related to a breakpoint.
 * Most importantly, the isEnabled() function indicates whether or not the
 * breakpoint is currently enabled.
 *
 */
public interface IBreakpoint {
    /**
     * A breakpoint's identity for equality in Breakpoint covers all four values, so changing any
     * of them changes equals().
     */
    public boolean isEnabled();
    public void setEnabled(boolean enabled);
    public long getHitCnt();
    public void setHitCnt(long hitCount);
    public long getBpId();
    public void setBpId(long bpId);
    public boolean isStopAfter();
    public void setStopAfter(boolean stopAfter);

}
