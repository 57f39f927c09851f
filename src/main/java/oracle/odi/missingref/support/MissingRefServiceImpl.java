/*
 * Implements the missing-reference service by reading and deleting missing-reference records
 * through the repository object layer. Each lookup turns the entity into a repository object
 * through the bridge registered for its class. It then collects that object's missing-reference
 * records, optionally including its children, and converts each record into a DefaultMissingRef in
 * getDefaultMissingRef. Marking as fixed deletes the underlying record inside a transactional
 * template with mandatory propagation, so it runs in a transaction the caller already holds.
 * Exceptions from retrieval, conversion and deletion are wrapped in OdiRuntimeException.
 */
package oracle.odi.missingref.support;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.versioning.DwgMissingRefsRetriever;
import com.torrorix.versioning.SnpsMissingRef;
import com.torrorix.versioning.SnpsMissingRefDeleter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.WorkRepositoryDwgObjectCallbackWithoutResult;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.missingref.IMissingRef;
import oracle.odi.missingref.IMissingRefService;

import org.springframework.util.Assert;

public final class MissingRefServiceImpl implements IMissingRefService {
    private OdiInstance mOdiInstance;

    /**
     * Singleton registry taken once at construction; it maps entity classes to the bridges that
     * load repository objects.
     */
    private DwgObjectBridgeRegistry mBridgeRegistry;

    public MissingRefServiceImpl(OdiInstance pOdiInstance) {
        mOdiInstance = pOdiInstance;
        mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
    }

  
    /**
     * Interface entry point for lookup by entity ID; it only delegates.
     */
    @Override
    public Collection<IMissingRef> findMissingReferences(final Class<? extends IOdiEntity> pOdiEntityClass, Serializable pOdiEntityId,
            boolean pApplyToChildren) {

        return findEntityMissingReferences(pOdiEntityClass, pOdiEntityId, pApplyToChildren);
    }

    /**
     * The isAssignableFrom assertion repeats the generic bound at runtime, which catches callers
     * passing raw Class values.
     */
    public Collection<IMissingRef> findEntityMissingReferences(final Class<? extends IRepositoryEntity> pOdiEntityClass,
            final Serializable pOdiEntityId, final boolean pApplyToChildren) {
        Assert.notNull(pOdiEntityClass, "Object class can't be null");
        Assert.isTrue(IRepositoryEntity.class.isAssignableFrom(pOdiEntityClass),
                "Missing references can be searched only on OdiEntities");

        Assert.notNull(pOdiEntityId, "Object ID can't be null");

        DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
        // The template supplies the security token and the master and work connections to the
        // callback; the untyped result is cast back to a collection.
        return (Collection) template.execute(new IWorkRepositoryDwgObjectCallback() {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                    DwgConnectConnection pWorkRepository) {
                Collection<IMissingRef> res = new ArrayList<IMissingRef>();

                IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(pOdiEntityClass);
                DwgObject dwgObject =
                        bridge.getDwgObject(pOdiEntityId, pMasterRepository, pWorkRepository, pSecurityToken);
                // Nothing is collected outside the try, so any failure in retrieval or conversion
                // ends in an exception and never in a partial result.
                Collection<SnpsMissingRef> snpsMissingRefs = null;
                try {
                    // The children variant gathers references for the object and everything under
                    // it; the other call covers the object alone.
                    if (pApplyToChildren) {
                        snpsMissingRefs = DwgMissingRefsRetriever.retrieveMissingRefsForObjectAndChildren(dwgObject);
                    } else {
                        snpsMissingRefs = DwgMissingRefsRetriever.retrieveMissingRefsForObject(dwgObject, true);
                    }

                    Iterator iter = snpsMissingRefs.iterator();
                    while (iter.hasNext()) {
                        SnpsMissingRef snpsMissingRef = (SnpsMissingRef) iter.next();
                        DefaultMissingRef dmRef =
                                MissingRefServiceImpl.this.getDefaultMissingRef(pSecurityToken, pMasterRepository,
                                        pWorkRepository, snpsMissingRef);
                        res.add(dmRef);
                    }

                    return res;
                } catch (Exception e) {
                    throw new OdiRuntimeException(e);
                }
            }
        });

    }

    /**
     * Lookup by global ID string, delegating to the String overload below.
     */
    public Collection<IMissingRef> findMissingReferences(final Class<? extends IOdiEntity> pOdiEntityClass, String pOdiEntityGlobalId,
            boolean pApplyToChildren) {

        return findEntityMissingReferences(pOdiEntityClass, pOdiEntityGlobalId, pApplyToChildren);
    }

    /**
     * Same flow as the ID-based version, except that the bridge resolves the object from the
     * global ID string.
     */
    public Collection<IMissingRef> findEntityMissingReferences(final Class<? extends IRepositoryEntity> pOdiEntityClass,
            final String pOdiEntityGlobalId, final boolean pApplyToChildren) {
        Assert.notNull(pOdiEntityClass, "Object class can't be null");
        Assert.isTrue(IRepositoryEntity.class.isAssignableFrom(pOdiEntityClass),
                "Missing references can be searched only on OdiEntities");

        Assert.notNull(pOdiEntityGlobalId, "Object Global ID can't be null");

        DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
        return (Collection) template.execute(new IWorkRepositoryDwgObjectCallback() {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                    DwgConnectConnection pWorkRepository) {
                Collection<IMissingRef> res = new ArrayList<IMissingRef>();

                IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(pOdiEntityClass);
                DwgObject dwgObject =
                        bridge.getDwgObject(pOdiEntityGlobalId, pMasterRepository, pWorkRepository, pSecurityToken);
                Collection<SnpsMissingRef> snpsMissingRefs = null;
                try {
                    if (pApplyToChildren) {
                        snpsMissingRefs = DwgMissingRefsRetriever.retrieveMissingRefsForObjectAndChildren(dwgObject);
                    } else {
                        snpsMissingRefs = DwgMissingRefsRetriever.retrieveMissingRefsForObject(dwgObject, true);
                    }

                    Iterator iter = snpsMissingRefs.iterator();
                    while (iter.hasNext()) {
                        SnpsMissingRef snpsMissingRef = (SnpsMissingRef) iter.next();
                        DefaultMissingRef dmRef =
                                MissingRefServiceImpl.this.getDefaultMissingRef(pSecurityToken, pMasterRepository,
                                        pWorkRepository, snpsMissingRef);
                        res.add(dmRef);
                    }

                    return res;
                } catch (Exception e) {
                    throw new OdiRuntimeException(e);
                }
            }
        });

    }

    /*
     * (non-Javadoc)
     * @see oracle.odi.missingref.IMissingRefService#markAsFixed(oracle.odi.missingref.IMissingRef)
     */
    @Override
    public void markAsFixed(final IMissingRef pMissingRef) {
        // Only DefaultMissingRef carries the raw record that deletion needs, so other
        // implementations are rejected before any transaction work.
        Assert.notNull(pMissingRef, "the missing reference can't be null");
        Assert.isInstanceOf(DefaultMissingRef.class, pMissingRef, "pMissingRef must be instance of '"
                + DefaultMissingRef.class);
        // Mandatory propagation makes the template join the caller's existing transaction rather
        // than open a new one.
        ITransactionDefinition defaultTransactionDefinition =
                new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

        TransactionalDwgObjectTemplate template =
                new TransactionalDwgObjectTemplate(mOdiInstance, defaultTransactionDefinition);

        template.execute(new WorkRepositoryDwgObjectCallbackWithoutResult() {
            @Override
            public void doActionWithoutResult(com.torrorix.security.DwgSecurityManager pSecurityToken,
                    com.torrorix.dwg.dbobj.DwgConnectConnection pMasterRepository,
                    com.torrorix.dwg.dbobj.DwgConnectConnection pWorkRepository) {
                MissingRefServiceImpl.this.markAsFixedInternal(pMissingRef, pMasterRepository, pWorkRepository,
                        pSecurityToken);
            }

        });

    }

    /*
     * (non-Javadoc)
     * @see oracle.odi.missingref.IMissingRefService#markAsFixed(java.util.Collection)
     */
    @Override
    public void markAsFixed(final Collection<IMissingRef> pMissingRefs) {
        // Element types are not checked up front; each element is asserted in markAsFixedInternal,
        // so a bad element midway fails after earlier deletions have run in the same transaction.
        Assert.notNull(pMissingRefs, "the missing references can't be null");
        ITransactionDefinition defaultTransactionDefinition =
                new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

        TransactionalDwgObjectTemplate template =
                new TransactionalDwgObjectTemplate(mOdiInstance, defaultTransactionDefinition);

        template.execute(new WorkRepositoryDwgObjectCallbackWithoutResult() {
            @Override
            public void doActionWithoutResult(com.torrorix.security.DwgSecurityManager pSecurityToken,
                    com.torrorix.dwg.dbobj.DwgConnectConnection pMasterRepository,
                    com.torrorix.dwg.dbobj.DwgConnectConnection pWorkRepository) {
                for (IMissingRef missingRef : pMissingRefs) {
                    MissingRefServiceImpl.this.markAsFixedInternal(missingRef, pMasterRepository, pWorkRepository,
                            pSecurityToken);
                }
            }
        });

    }

    /**
     * implementation of the IMissingRefService#markAsFixed method
     * @param pMissingRef
     * @param pSecuToken
     */
    protected void markAsFixedInternal(IMissingRef pMissingRef, DwgConnectConnection pMasterConn,
            DwgConnectConnection pWorkConn, DwgSecurityManager pSecuToken) {
        // The checks are repeated because this protected method can be called directly, bypassing
        // markAsFixed.
        Assert.notNull(pMissingRef, "the missing reference can't be null");
        Assert.isInstanceOf(DefaultMissingRef.class, pMissingRef, "pMissingRef must be instance of '"
                + DefaultMissingRef.class);
        try {
            // The deleter takes the work connection before the master connection, the reverse of
            // this method's parameter order.
            SnpsMissingRefDeleter.deleteSnpsMissingRefFromRepository(((DefaultMissingRef) pMissingRef)
                    .getSnpsMissingRef(), pWorkConn, pMasterConn, pSecuToken);
        } catch (Exception e) {
            throw new OdiRuntimeException(e);
        }
    }




    /**
     * Turns one raw record into a DefaultMissingRef. The FK side of the record gives the source
     * entity, which holds the reference, and the PK side gives the missing entity it points to;
     * each numeric object-type code is mapped to an entity class. The property name is derived
     * from the FK name and the source class. The raw record is kept on the result so
     * markAsFixedInternal can delete it later.
     */
    protected DefaultMissingRef getDefaultMissingRef(DwgSecurityManager pSecurityToken,
            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository, SnpsMissingRef snpsMissingRef) {

        Class<? extends IRepositoryEntity> sourceEntityClass =
                OdiEntityClassToIObjects.getOdiEntityClass(snpsMissingRef.getFKIObjects().getLongValue());
        Class<? extends IRepositoryEntity> missingEntityClass =
                OdiEntityClassToIObjects.getOdiEntityClass(snpsMissingRef.getPKIObjects().getLongValue());

        DefaultMissingRef dmRef = new DefaultMissingRef();
        dmRef.setDescription(snpsMissingRef.getPKObjectDesc());
        dmRef.setMissingEntityClass(missingEntityClass);

        dmRef.setPropertyName(FKNameToObjectPropertyName.getPropertyName(snpsMissingRef.getFKName(), sourceEntityClass));
        dmRef.setSnpsMissingRef(snpsMissingRef);
        dmRef.setSourceEntityClass(sourceEntityClass);
        // UUID.fromString throws IllegalArgumentException for a GUID that is not in UUID form; in
        // the find methods this surfaces as OdiRuntimeException.
        dmRef.setSourceEntityGlobalId(UUID.fromString(snpsMissingRef.getSourceGuid()));
        dmRef.setMissingEntityGlobalId(UUID.fromString(snpsMissingRef.getMissingGuid()));
        return dmRef;
    }

}
