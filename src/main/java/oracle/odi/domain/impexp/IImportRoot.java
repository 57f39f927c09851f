/*
 * Declares whether an import root can import entities of a given class.
 */
package oracle.odi.domain.impexp;

import oracle.odi.domain.IOdiEntity;

public interface IImportRoot
{
    public boolean supportsImport(Class<IOdiEntity> pClass);
}
