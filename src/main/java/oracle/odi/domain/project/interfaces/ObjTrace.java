/*
 * Holds a technical trace entry bound to one OdiInterface. A new instance defaults to an
 * INTERFACE-type ERROR trace with a fixed message, stamped with its creation time. The public
 * constructor registers the trace with its interface and stores a back-reference through a value
 * holder. That interface also acts as the security container, and the class exposes only getters.
 */
package oracle.odi.domain.project.interfaces;

import java.io.Serializable;
import java.sql.Timestamp;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * ObjTrace represents some technical trace entity that
 * are attached to an object, such as an interface for exemple.
 * 
 *
 */
public class ObjTrace extends AbstractRepositoryEntity
{
  public static enum TraceType
  {
    REVERSE, CHECK, INTERFACE
  }

  public static enum TraceSeverity
  {
    ERROR, WARNING, TRACE
  }

  @SuppressWarnings("unused")
  private Number              traceId;
  /**
   * The timestamp is taken when the object is built, so it records creation time, not commit time.
   */
  private java.sql.Timestamp traceDate        = new java.sql.Timestamp(System.currentTimeMillis());

  private String              traceMessage    = "OBJ TRACE associated to an interface by the SDK";
  private TraceType           traceType       = TraceType.INTERFACE;
  private TraceSeverity       traceSeverity   = TraceSeverity.ERROR;
  private ValueHolderInterface         odiInterface    = new ValueHolder();

  /**
   * These fields are fixed at the interface entity and are only read by the getters below.
   */
  @SuppressWarnings("unused")
  private Class               entityClass     = OdiInterface.class;
  @SuppressWarnings("unused")
  private String              entityName      = "INTERFACE";

  // --------------------------------------------------------------------------------------------------------------------------------------

  private ObjTrace()
  {
  }
  
  // Public constructor        
  public ObjTrace(OdiInterface pInterface)
  {
    // The interface is dereferenced first, so a null argument throws NullPointerException before
    // any back-reference is stored.
    pInterface.addObjTrace(this);
    this.odiInterface.setValue(pInterface);
  }

  public Class getEntityClass()
  {
    return this.entityClass;
  }

  public String getEntityName()
  {
    return this.entityName;
  }

  // This getter is needed for the security context
  public IRepositoryEntity getSecurityContainer()
  {
    // Security checks for a trace are therefore resolved against its owning interface.
    return this.getOdiInterface();
  }

  public OdiInterface getOdiInterface()
  {
     return (OdiInterface)ValueHolderHelper.getValue(odiInterface);
  }

  public java.sql.Timestamp getTraceDate()
  {
    return traceDate;
  }

  public String getTraceMessage()
  {
    return traceMessage;
  }

  public TraceSeverity getTraceSeverity()
  {
    return traceSeverity;
  }

  public TraceType getTraceType()
  {
    return traceType;
  }

  /* (non-Javadoc)
   * @see oracle.odi.domain.support.AbstractRepositoryEntity#getInternalId()
   */
  public Serializable getInternalId()
  {
    // Nothing in this class assigns traceId, so an object built by its constructors returns null
    // here.
    return traceId;
  }
  
  /* (non-Javadoc)
   * @see oracle.odi.domain.support.AbstractRepositoryEntity#toString()
   */
  public String toString()
  {
    return super.toString();
  }

}
