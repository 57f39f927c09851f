/*
 * Carries one execution thread's key, breakpoint and pause flags, identifier, type and parent as a
 * JAXB-mappable bean. The parent is held as another ThreadBean, so a thread and all its ancestors
 * form a chain ending at a null parent. JAXB fills the fields directly through the no-argument
 * constructor. equals walks that chain, so two beans match only if every level matches.
 */
package oracle.odi.debugfwk.core.internal.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ThreadBean implements IThreadBean , IJsonAble
{
   @XmlElement
   private ExecutionThreadKey threadKey;
   @XmlAttribute
   private boolean atBreakpoint;
   @XmlAttribute
   private boolean paused;
   @XmlAttribute
   private String oDIIdentifierForThread;
   @XmlAttribute
   private int threadType;
   /**
    * Declared as the interface, so type=ThreadBean.class tells JAXB which class to create for the
    * nested parent element; null marks the root of the chain.
    */
   @XmlElement(type=ThreadBean.class)
   private IThreadBean parentThread;

   public ThreadBean(){
      
   }

   /**
    * This constructor takes the breakpoint flag before the paused flag, and callers must pass the
    * two booleans in that order.
    */
   public ThreadBean(ExecutionThreadKey pKey, boolean pAtBreakpoint, boolean pIsPaused,
         String odiIdentifier, int pThreadType, IThreadBean parent)
   {
      threadKey = pKey;
      atBreakpoint = pAtBreakpoint;
      paused = pIsPaused;
      oDIIdentifierForThread = odiIdentifier;
      threadType = pThreadType;
      parentThread = parent;
   }

   @Override
   public ExecutionThreadKey getThreadKey()
   {
      return threadKey;
   }

   void setThreadKey(ExecutionThreadKey key)
   {
      this.threadKey = key;
   }

   @Override
   public boolean getAtBreakPoint()
   {
      return atBreakpoint;
   }

   void setAtBreakPoint(boolean val)
   {
      this.atBreakpoint = val;
   }

   public boolean getPaused()
   {
      return this.paused;
   }

   void setPaused(boolean val)
   {
      this.paused = val;
   }

   @Override
   public String getODIIdentifierForThread()
   {
      return this.oDIIdentifierForThread;
   }

   void setODIIdentifierForThread(String identifier)
   {
      this.oDIIdentifierForThread = identifier;
   }

   public int getThreadType()
   {
      return this.threadType;
   }

   void setThreadType(int type)
   {
      // The assert runs only when assertions are enabled with -ea; otherwise any int is stored.
      assert type == IThreadBean.Type.SESSION || type == IThreadBean.Type.FORKED_STEP || type == IThreadBean.Type.FORKED_TASK;
      this.threadType = type;
   }

   @Override
   public IThreadBean getParentThread()
   {
      return this.parentThread;
   }

   void setParentThread(IThreadBean parent)
   {
      this.parentThread = parent;
   }

   @Override
   public boolean equals(Object obj)
   {
      if(this == obj)
      {
         return true;
      }
      
      if(obj instanceof IThreadBean)
      {
         IThreadBean o = (IThreadBean) obj;
         // All five of this bean's own fields must match before the parents are examined; the key
         // is compared with ExecutionThreadKey.equals.
         if(this.getAtBreakPoint() == o.getAtBreakPoint() && 
            this.getPaused() == o.getPaused() && 
            this.getODIIdentifierForThread().equals(o.getODIIdentifierForThread()) &&
            this.getThreadType() == o.getThreadType() &&
            this.getThreadKey().equals(o.getThreadKey()))
         {
            // Recurses up the chain. For two children whose parents are roots, this compares the
            // parents, and their null parents then end the recursion with true.
            if( this.getParentThread() != null &&
                o.getParentThread() != null)
            {
               return this.getParentThread().equals(o.getParentThread());               
            }
            else if(this.getParentThread() == null &&
                    o.getParentThread() == null)
            {
               // Both sides are roots, so they match. If only one side has a parent, neither
               // branch runs and the method returns false.
               return true;
            }
         }
      }
      return false;
   }
}
