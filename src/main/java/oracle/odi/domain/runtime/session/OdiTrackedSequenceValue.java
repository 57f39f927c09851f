/*
 * Records, for one task log and one blueprint sequence, the sequence value at the start and at the
 * end of the task. When the task log resolves its commands, it puts the final value in place of
 * #<name>_NEXTVAL and the initial value in place of #<name>_CURRVAL. It finds an entry by
 * comparing blueprint sequences with equals. Equality and hash use only the sequence and the task
 * log, so two entries for the same pair with different values compare equal.
 */
package oracle.odi.domain.runtime.session;

import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintSequence;
import oracle.odi.domain.util.Assert;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class stores informations about the sequence value at the
 * beginning and at the end of a session task.
 * 
 */
public class OdiTrackedSequenceValue {
   private OdiSessionBlueprintSequence sessionBlueprintSequence;

   private OdiSessionTaskLog sessionTaskLog;

   private long initialValue;

   private long finalValue;

   /**
    * Private constructor for JPA
    */
   private OdiTrackedSequenceValue() {
   }

   /**
    * Asserts that both references are non-null. The two values are stored unchecked, so a final
    * value below the initial one is kept as given.
    */
   OdiTrackedSequenceValue(OdiSessionTaskLog pSessionTaskLog, OdiSessionBlueprintSequence pBlueprintSequence, long pInitialValue, long pFinalValue) {
      Assert.notNull(pSessionTaskLog, "pSessionTaskLog"); //$NON-NLS-1$
      Assert.notNull(pBlueprintSequence, "pBlueprintSequence"); //$NON-NLS-1$
      
      sessionTaskLog = pSessionTaskLog;
      sessionBlueprintSequence = pBlueprintSequence;
      initialValue = pInitialValue;
      finalValue = pFinalValue;
   }

   public long getInitialValue() {
      return initialValue;
   }

   public long getFinalValue() {
      return finalValue;
   }

   /**
    * Builds a new OdiSessionSequence on each call from the owning session's id, reached through
    * the task log's step log.
    */
   public OdiSessionSequence getSessionSequence() {
      return new OdiSessionSequence(sessionTaskLog.getSessionStepLog().getSession().getSessionId(),
                                    sessionBlueprintSequence);
   }
   
   public OdiSessionBlueprintSequence getSessionBlueprintSequence() {
      return sessionBlueprintSequence;
   }

   @Override
   public boolean equals(Object pObj) {
      if (pObj instanceof OdiTrackedSequenceValue) {
         if (this == pObj) { 
            return true;
         }
         OdiTrackedSequenceValue tsv = (OdiTrackedSequenceValue) pObj;
         return new EqualsBuilder().append(sessionBlueprintSequence, tsv.sessionBlueprintSequence)
               .append(sessionTaskLog, tsv.sessionTaskLog).isEquals();
      }
      return false;
   }

   @Override
   public int hashCode() {
      return new HashCodeBuilder().append(sessionBlueprintSequence).append(sessionTaskLog).toHashCode();
   }
}
