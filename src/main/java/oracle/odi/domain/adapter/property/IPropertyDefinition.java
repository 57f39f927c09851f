package oracle.odi.domain.adapter.property;

/**
 * Static definition of properties that can be set on objects.
 */
public interface IPropertyDefinition
{
}
