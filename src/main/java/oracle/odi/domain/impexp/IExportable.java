package oracle.odi.domain.impexp;

/**
 * This interface is implemented by classes that can be exported.
 */
public interface IExportable
{
    
}
