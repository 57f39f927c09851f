package oracle.odi.domain.mapping.generator;

/**
 * A task created from code generation output.
 *
 */
public interface IGeneratorTask
{
}
