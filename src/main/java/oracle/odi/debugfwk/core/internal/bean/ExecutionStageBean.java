/*
 * Holds a snapshot of one execution stage as a bean that JAXB can map to and from XML: its id,
 * location, type, state, debug data mode and interpreted code. With field access, JAXB reads and
 * writes the fields directly, so the annotations on each field decide the XML shape, not the
 * package-private setters. Clients that receive these beans compare them with equals and print
 * them with toString.
 */
package oracle.odi.debugfwk.core.internal.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.DebugLocation;
import oracle.odi.debugfwk.core.internal.state.ICode;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.impl.Code;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ExecutionStageBean implements IExecutionStageBean , IJsonAble
{
   @XmlAttribute
   private String executionStageId;
   /**
    * ILocation is an interface, so the type attribute names DebugLocation as the concrete class
    * JAXB creates when it reads this element back.
    */
   @XmlElement(type=DebugLocation.class)
   private ILocation location;
   @XmlAttribute
   private int executionStageType;
   @XmlAttribute
   private short executionStageState;
   @XmlAttribute
   private short debugDataProviderMode;
   /**
    * The declared type is the ICode interface and Code is the class JAXB binds; the field stays
    * null when the bean was built by the five-argument constructor.
    */
   @XmlElement(type=Code.class)
   private ICode queryCode;

   /**
    * JAXB needs this no-argument constructor to create an empty instance before it fills the
    * fields; until then the id and location are null and the numeric fields are zero.
    */
   public ExecutionStageBean(){
      
   }

   /**
    * Leaves queryCode null, so getDebugDataInterpretedCode returns null for beans built this way.
    */
   public ExecutionStageBean(String id, ILocation pLocation, int stageType, short stageState, short pDebugDataMode)
   {
      this.executionStageId = id;
      this.location = pLocation;
      this.executionStageType = stageType;
      this.executionStageState = stageState;
      this.debugDataProviderMode = pDebugDataMode;
   }

   public ExecutionStageBean(String id, ILocation pLocation, int stageType, short stageState, short pDebugDataMode, ICode queryCd)
   {
      this.executionStageId = id;
      this.location = pLocation;
      this.executionStageType = stageType;
      this.executionStageState = stageState;
      this.debugDataProviderMode = pDebugDataMode;
      this.queryCode = queryCd;
   }

   public String getExecutionStageId()
   {
      return executionStageId;
   }

   void setExecutionStageId(String id)
   {
      this.executionStageId = id;
   }

   public ILocation getLocation()
   {
      return location;
   }

   void setLocation(ILocation location)
   {
      this.location = location;
   }

   public int getExecutionStageType()
   {
      return executionStageType;
   }

   void setExecutionStageType(int stageType)
   {
      this.executionStageType = stageType;
   }

   @Override
   public short getExecutionStageState()
   {
      return executionStageState;
   }

   void setExecutionStageState(short stageState)
   {
      this.executionStageState = stageState;
   }

   @Override
   public short getDebugDataProviderMode()
   {
      return debugDataProviderMode;
   }

   void setDebugDataProviderMode(short pMode)
   {
      this.debugDataProviderMode = pMode;
   }

   @Override
   public ICode getDebugDataInterpretedCode()
   {
      return queryCode;
   }

   void setDebugDataInterpretedCode(ICode queryCd)
   {
      this.queryCode = queryCd;
   }

   @Override
   public String toString()
   {
      StringBuilder builder = new StringBuilder();
      builder.append("id : " + getExecutionStageId());
      // Any state other than STAGE_ABOUT_TO_START_STATE prints as "Ending", so every other state
      // value shows that word.
      builder.append("\nstate : " + (getExecutionStageState()==ProtocolIds.STAGE_ABOUT_TO_START_STATE ? "Starting" : "Ending"));
      // Every type that is neither SESS_STEP nor SESS_TASK falls through to "Session".
      builder.append("\ntype : " + (getExecutionStageType()==IExecutionStage.Type.SESS_STEP? "SessionStep" : (getExecutionStageType()==IExecutionStage.Type.SESS_TASK ? "SessionTask" : "Session")));
      builder.append("\nlocation : " + getLocation().toString());      
      return builder.toString();
   }

   @Override
   public boolean equals(Object obj)
   {
      if(this == obj)
      {
         return true;
      }
      
      // Accepts any IExecutionStageBean implementation, not only this class, and compares through
      // the interface getters.
      if(obj instanceof  IExecutionStageBean)
      {
         IExecutionStageBean stageBean = (IExecutionStageBean)obj;
         // Compares id, state, type and debug data mode first and the location last; the
         // interpreted code takes no part. For example, two beans with id "S1", the same state,
         // type and mode, and equal locations are equal even when only one of them has null code.
         if (this.getExecutionStageId().equals(stageBean.getExecutionStageId()) &&
            this.getExecutionStageState() == stageBean.getExecutionStageState() &&
            this.getExecutionStageType() == stageBean.getExecutionStageType() &&
            this.getDebugDataProviderMode() == stageBean.getDebugDataProviderMode())
         {
            return this.getLocation().equals(stageBean.getLocation());
         }            
      }
      
      return false;
   }
}
