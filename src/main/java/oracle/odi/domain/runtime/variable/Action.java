/*
 * Enumerates four variable actions; the constants carry no data.
 */
package oracle.odi.domain.runtime.variable;

public enum Action {

    LAST_VALUE,
    HISTORIZE,
    NON_PERSISTENT,
    NON_TRACKABLE;

}
