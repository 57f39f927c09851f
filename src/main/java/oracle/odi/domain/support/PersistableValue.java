package oracle.odi.domain.support;

/**
 * Base class for value classes. Specialization of {@link BusinessObject}.
 * 
 */
public abstract class PersistableValue extends BusinessObject {

}
