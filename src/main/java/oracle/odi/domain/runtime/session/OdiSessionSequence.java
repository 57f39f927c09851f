/*
 * Records that a session uses a blueprint sequence. The record is keyed by the owning session id
 * plus that sequence's name. Name and type are not stored here; they are read from the referenced
 * blueprint sequence on each call. getInternalId wraps both key parts in a composite id that
 * compares them by value.
 */
package oracle.odi.domain.runtime.session;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintSequence;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Holds information about a sequence used by a session.
 */
public class OdiSessionSequence extends AbstractRepositoryEntity {
  /**
   * OdiSession internal id
   */
  private Number sessionId;

  /**
   * Reference to the blueprint sequence
   */
  private OdiSessionBlueprintSequence sessionBlueprintSequence;

  /**
   * Neither argument is checked, but getInternalId, getName and getType all dereference the
   * blueprint sequence, so it must be set before they are called.
   */
  public OdiSessionSequence(Number pSessionId, OdiSessionBlueprintSequence pSessionBlueprintSequence) {
    this.sessionId = pSessionId;
    this.sessionBlueprintSequence = pSessionBlueprintSequence;
  }

  /**
   * @see oracle.odi.domain.support.AbstractRepositoryEntity#getInternalId
   */
  @Override
  public Serializable getInternalId() {
    // A new key is built on each call, so ids must be compared with equals; session 12 with
    // sequence name "A" gives equal keys every time.
    return new OdiSessionSequenceId(sessionId, sessionBlueprintSequence.getName());
  }

  /**
   * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer
   */
  @Override
  public IRepositoryEntity getSecurityContainer() {
    return null;
  }

  public Number getSessionId() {
    return sessionId;
  }

  /**
   * Returns the name of the blueprint sequence.
   */
  public String getName() {
    return sessionBlueprintSequence.getName();
  }

  /**
   * Returns the type of the blueprint sequence.
   */
  public SequenceType getType() {
    return sessionBlueprintSequence.getType();
  }

  /**
   * Get session blueprint sequence
   *
   * @return reference to the {@link OdiSessionBlueprintSequence}
   */
  OdiSessionBlueprintSequence getSessionBlueprintSequence() {
    return this.sessionBlueprintSequence;
  }


  /**
   * Equality and hash use the same two fields, so equal keys always hash alike, as hashed
   * collections require.
   */
  private static final class OdiSessionSequenceId implements Serializable {
    private Number sessionId;
    private String name;

    public OdiSessionSequenceId(Number pSessionId, String pName) {
      this.sessionId = pSessionId;
      this.name = pName;
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder().append(sessionId).append(name).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
      // This check also rejects null before the cast.
      if (!(obj instanceof OdiSessionSequenceId)) {
        return false;
      }

      if (this == obj) {
        return true;
      }

      OdiSessionSequenceId id = (OdiSessionSequenceId) obj;

      // Parts are compared with equals, so two null names match, but an Integer 5 and a Long 5
      // session id do not.
      return new EqualsBuilder().append(this.sessionId, id.sessionId).
        append(this.name, id.name).isEquals();
    }
  }
}
