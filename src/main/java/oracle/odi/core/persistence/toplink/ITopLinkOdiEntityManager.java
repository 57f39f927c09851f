/*
 * Declares the EclipseLink-specific operations layered on the ODI entity manager contract. These
 * cover single and multi-entity reads by Expression criteria or a ReadAllQuery, and execution of a
 * DatabaseQuery with or without an argument list. They also include unregistering an entity, a
 * JPQL find-all that takes variable assignments and a result class, and access to the underlying
 * AbstractSession.
 */
package oracle.odi.core.persistence.toplink;

import java.util.List;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

public interface ITopLinkOdiEntityManager
    extends IOdiEntityManager
{
    IOdiEntity read(Class pEntityClass, Expression pSelectionCriteria);

    /**
     * pUseDistinct is an extra flag beside the criteria; the single-entity read has no such
     * option.
     */
    List<IOdiEntity> readAll(Class pEntityClass, Expression pSelectionCriteria, boolean pUseDistinct);

    List<IOdiEntity> readAll(ReadAllQuery pQuery);

    AbstractSession getServerSession();
    
    Object executeQuery(final DatabaseQuery pQuery) throws DatabaseException;
    
    Object executeQuery(final DatabaseQuery pQuery, final List pArgs) throws DatabaseException;
    
    void unregisterObject(final IOdiEntity pEntity);
    
    List<? extends IRepositoryEntity> executeFindAllJPQLQuery(final String pJpqlStatement,
                                                              final Object[][] pVariableAssignements,
                                                              final Class<? extends IRepositoryEntity> pResultClass);

}
