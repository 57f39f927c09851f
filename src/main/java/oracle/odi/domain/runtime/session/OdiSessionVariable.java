package oracle.odi.domain.runtime.session;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;
import oracle.odi.domain.runtime.variable.Action;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents an ODI session variable.
 *
 */
public class OdiSessionVariable extends AbstractRepositoryEntity {

   private Number sessionId;

   private OdiSessionBlueprintVariable sessionBlueprintVariable;

   private OdiSessionCustomVariable sessionCustomVariable;

   private OdiSession session;

   /**
    * Constructor for JPA.
    */
   private OdiSessionVariable() {
   }

   OdiSessionVariable(
         OdiSession pSession,
         OdiSessionBlueprintVariable pSessionBlueprintVariable,
         OdiSessionCustomVariable pSessionCustomVariable) {
      this.sessionBlueprintVariable = pSessionBlueprintVariable;
      this.sessionCustomVariable = pSessionCustomVariable;
      // The session id is copied at construction, so it stays fixed and the session must already
      // have its id at this point.
      this.sessionId = pSession.getSessionId();
      this.session = pSession;
   }

   /**
    * Retrieves the name of this variable. This corresponds to the name of the
    * blueprint variable, without the leading <code>#</code>.
    *
    * @return The name of the session variable.
    */
   public String getName() {
      return sessionBlueprintVariable.getName();
   }

   /**
    * Retrieves the default value of this variable. If there is a custom
    * variable available, the value from that object is returned, otherwise the
    * value from the blueprint variable is returned.
    *
    * Note: the value returned could be null.
    *
    * @return The default value of this variable.
    */
   public Object getDefaultValue() {

      // Once a custom variable exists its value wins, even when that value is null.
      return sessionCustomVariable != null ? sessionCustomVariable
            .getDefaultValue() : sessionBlueprintVariable.getDefaultValue();
   }

   /**
    * Uses a custom session variable to override the value for this session variable.
    *
    * @param pValue
    */
   public void setDefaultValue(Object pValue) {
      if (sessionCustomVariable != null) {
         // a custom variable has previously been created
         sessionCustomVariable.setDefaultValue(pValue);
      }
      else {
         // The first override creates a custom variable and registers it on the session so it is
         // persisted; later overrides reuse that same object.
         sessionCustomVariable = new OdiSessionCustomVariable(
               sessionBlueprintVariable);
         session.addSessionCustomVariable(sessionCustomVariable);
         sessionCustomVariable.setDefaultValue(pValue);
      }
   }

   /**
    * Retrieves the datatype of this variable.
    *
    * Valid data types as specified by {@link VariableType}.
    *
    * @return The datatype of this variable.
    */
   public VariableType getType() {
      return sessionBlueprintVariable.getType();
   }

   /**
    * Used to retrieve the defined behaviour of this variable. Valid variable
    * actions are specified by {@link Action}.
    *
    * @return The behaviour of this variable, as specified by the
    *         {@link Action} enum.
    * @deprecated use {@link #getValuePersistence()} instead
    */
   @Deprecated
   public Action getAction() {
      switch (getValuePersistence()) {
         case HISTORIZE :
            return Action.HISTORIZE;
         case LATEST_VALUE :
            return Action.LAST_VALUE;
         case NON_PERSISTENT :
            return Action.NON_PERSISTENT;
         case NON_TRACKABLE :
            return Action.NON_TRACKABLE;
      }
      // Reached only when the persistence value matches none of the cases; a null persistence
      // throws a NullPointerException in the switch.
      return null;
   }

   /**
    * @return the value persistence of this variable.
    */
   public ValuePersistence getValuePersistence() {
      return this.sessionBlueprintVariable.getValuePersistence();
   }

   /** {@inheritDoc} */
   @Override
   public Serializable getInternalId() {
      // Identity is the session id and variable name, so within a session, names must be unique.
      return new OdiSessionVariableId(getSessionId(),
            sessionBlueprintVariable.getName());
   }

   /** {@inheritDoc} */
   @Override
   public IRepositoryEntity getSecurityContainer() {
      return null;
   }

   /**
    * @return the session ID of the session execution that is concerned by
    *         this session variable.
    */
   public Number getSessionId() {
      return sessionId;
   }

   /**
    * Gets the description of the variable.
    *
    * @return The variable description.
    */
   public String getDescription() {
      return sessionBlueprintVariable.getDescription();
   }

   /**
    * Id class for OdiSessionVariable
    */
   private static final class OdiSessionVariableId implements Serializable {

      private Number sessionId;

      private String name;

      public OdiSessionVariableId(Number pSessionId, String pName) {
         sessionId = pSessionId;
         name = pName;
      }

      @Override
      public int hashCode() {
         return new HashCodeBuilder().append(sessionId).append(name)
               .toHashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (obj instanceof OdiSessionVariableId) {
            if (this == obj) {
               return true;
            }
            OdiSessionVariableId id = (OdiSessionVariableId) obj;
            return new EqualsBuilder().append(sessionId, id.sessionId).append(
                  name, id.name).isEquals();
         }
         return false;
      }
   }
}
