/*
 * A type with no members, returned by IExecutable.createSequence.
 */
package oracle.odi.domain.runtime.common;

public abstract interface IExecutableSequence {}
