/*
 * Carries one breakpoint's id, enabled flag, hit count and stop-after flag, readable through the
 * IBreakpoint getters and serialized by JAXB as a root element whose four fields are written as
 * XML attributes. The no-argument constructor serves unmarshalling, the four-argument one builds a
 * filled instance, and equals compares all four values.
 */
package oracle.odi.debugfwk.core.internal.state.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.internal.state.IBreakpoint;

/**
 * Simple VO object to encapsulate data about a breakpoint
 * This is an XML-able (for XMLMessageFormat->DebugDATA) object.
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Breakpoint implements IBreakpoint {
    @XmlAttribute
    protected long bpId;
    @XmlAttribute
    protected boolean enabled;
    @XmlAttribute
    protected long hitCount;
    @XmlAttribute
    protected boolean stopAfter;

    /**
     * For the XML Message Format
     */
    public Breakpoint() {

    }

    /**
     * Creates a new breakpoint representation based on the specified data
     * @param id
     * @param enabled
     * @param hitCount
     * @param stopAfter
     */
    public Breakpoint(long id, boolean enabled, long hitCount, boolean stopAfter) {
        bpId = id;
        this.enabled = enabled;
        this.hitCount = hitCount;
        this.stopAfter = stopAfter;
    }
   
    /**
     * {@inheritDoc}
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * {@inheritDoc}
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    public long getHitCnt() {
        return hitCount;
    }

    /**
     * {@inheritDoc}
     */
    public void setHitCnt(long hitCnt) {
        this.hitCount = hitCnt;
    }

    /**
     * {@inheritDoc}
     */
    public long getBpId() {
        return bpId;
    }

    /**
     * {@inheritDoc}
     */
    public void setBpId(long id) {
        this.bpId = id;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isStopAfter() {
        return stopAfter;
    }

    /**
     * {@inheritDoc}
     *
     */
    public void setStopAfter(boolean stopAfter) {
        this.stopAfter = stopAfter;
    }
    
    @Override
    public String toString(){
        // Produces a dash-joined trace string, e.g. id 5, enabled, hit count 0 and no stop-after
        // give bpId-5-enabled-true-hitCount-0-stopAfter-false.
        return "bpId-" + this.bpId + "-enabled-" + this.enabled + "-hitCount-" + this.hitCount+ "-stopAfter-" + this.stopAfter;
    }
    
     @Override
     public boolean equals(Object obj) {
         if (this == obj) {
           return true;
         }
         // Compares through the interface getters, so any IBreakpoint implementation with the same
         // four values counts as equal, not just another Breakpoint.
         if (obj instanceof IBreakpoint) {
           IBreakpoint req = (IBreakpoint)obj;
           if (this.isEnabled() != req.isEnabled()) {
             return false;
           } else if (this.getBpId() != req.getBpId()) {
             return false;
           } else if (this.isStopAfter() != req.isStopAfter()) {
             return false;
           } else if (this.getHitCnt() != req.getHitCnt()) {
             return false;
           } 
           
           return true;
         } 
         
         return false;
     }



}
