package oracle.odi.core.persistence.toplink.mappings;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.toplink.handlers.CreatorPermissionGrantingHandler;
import oracle.odi.core.persistence.toplink.support.ICascadeNotifyParentPreCondition;
import oracle.odi.core.persistence.toplink.support.SupportNullVersionLockingPolicy;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.flexfields.AbstractOverridenFlexFieldValue;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.VersionLockingPolicy;
import org.eclipse.persistence.internal.jpa.CMP3Policy;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.broker.SessionBroker;
import org.springframework.util.Assert;

/**
 * This abstract class contains the default mechanisms to implement a toplink
 * session custmization. It must be extended by a concrete session customizer.
 */
public abstract class SessionCustomizerSupport implements SessionCustomizer
{
    /**
     * Default false, so descriptors are isolated unless shared cache is enabled before customize
     * runs.
     */
    private boolean mSharedCacheEnabled = false;

    private String mSessionName;

    /**
     * Default true; the value is read during customize, so it must be changed before then.
     */
    private boolean mOptimisticLockingEnabled = true;

    /**
     * Instance of ODI required by subclasses.
     */
    protected OdiInstance mInstance;

    /**
     * Informs whether or not or Optimistic Locking is enabled or not.
     * @return <code>true</code> if it is enabled, <code>false</code>
     * otherwise.
     */
    public boolean isOptimisticLockingEnabled()
    {
        return mOptimisticLockingEnabled;
    }

    /**
     * Set whether or not Optimistic Locking should be enabled.
     * @param pEnableOptimisticLocking
     */
    public void setOptimisticLockingEnabled(boolean pEnableOptimisticLocking)
    {
        mOptimisticLockingEnabled = pEnableOptimisticLocking;
    }

    /**
     * Constructor
     * @param pSessionName - the name of the session to customize.
     */
    public SessionCustomizerSupport(
        String pSessionName, final OdiInstance pInstance)
    {
        // The session name given here must equal the name of the session passed to customize, or
        // the assertion there fails.
        super();
        this.mSessionName = pSessionName;
        this.mInstance = pInstance;
    }

    /**
     * Informs whether or not Toplink's shared cache is enabled or not.
     * @return <code>true</code> if it is enabled, <code>false</code>
     * otherwise.
     */
    public boolean isSharedCacheEnabled()
    {
        return mSharedCacheEnabled;
    }

    /**
     * Set whether or not Toplink's shared cache should be enabled.
     * @param pSharedCacheEnabled - if <code>true</code>, enables the shared
     * cache.
     */
    public void setSharedCacheEnabled(boolean pSharedCacheEnabled)
    {
        mSharedCacheEnabled = pSharedCacheEnabled;
    }

    /**
     * This method is in charge of customizing the session's caching. This
     * consists in setting the Eclipselink Identity Map to WEAK and either
     * sharing it ({@link org.eclipse.persistence.descriptors.ClassDescriptor#setIsIsolated(boolean)}) or isolating it depending
     * on the return value of
     * {@link oracle.odi.core.persistence.toplink.mappings.SessionCustomizerSupport#isSharedCacheEnabled()}.
     * Descriptors having the "useL2Cache" property set are left untouched.
     *
     * @param pSession the session that is being configured
     */
    protected void doCustomizeCaching(Session pSession)
    {
        // Every descriptor of the session is visited, so this runs after subclasses have added
        // their mappings.
        Iterator iter = pSession.getDescriptors().values().iterator();
        while (iter.hasNext())
        {
            ClassDescriptor descriptor = (ClassDescriptor)iter.next();
            // Existence is checked against the database rather than the cache. This is applied to
            // every descriptor, including those that keep the L2 cache and are skipped below.
            descriptor.getQueryManager().checkDatabaseForDoesExist();

            Boolean bUseL2Cache = (Boolean)
                    descriptor.getProperty("useL2Cache");
            // Descriptors flagged with useL2Cache keep their configured identity map and
            // isolation; a missing property counts as not flagged.
            if (bUseL2Cache != null && bUseL2Cache == true)
            {
                continue;
            }
            // Force the WEAK identitymap
            descriptor.useWeakIdentityMap();
            // Without the shared cache each descriptor is isolated and its unit of work isolation
            // level is set as well. With the shared cache, only the isolation flag is cleared.
            if (!mSharedCacheEnabled)
            {
                descriptor.setIsIsolated(true);
                descriptor.setUnitOfWorkCacheIsolationLevel(4);
            }
            else
            {
                descriptor.setIsIsolated(false);
            }
        }
    }

    /**
     * This method add by default a CMP Factory Policy to each of the session
     * descriptors.
     *
     * @param pSession the session that is being configured
     */
    protected void doCustomizeCMPPolicy(Session pSession)
    {
        Iterator iter = pSession.getDescriptors().values().iterator();
        while (iter.hasNext())
        {
            ClassDescriptor descriptor = (ClassDescriptor)iter.next();

            // The policy is only added if not already present
            if (null == descriptor.getCMPPolicy())
            {
                CMP3Policy policy = new CMP3Policy();
                descriptor.setCMPPolicy(policy);
            }
        }
    }

    /**
     * This method adds to each of the descriptors the listener that is in
     * charge of granting the creator permission.
     *
     * @param pSession
     */
    private void doCustomizeCreatorPermissionGranting(Session pSession)
    {
        Iterator iter = pSession.getDescriptors().values().iterator();
        while (iter.hasNext())
        {
            ClassDescriptor descriptor = (ClassDescriptor)iter.next();
            descriptor.getDescriptorEventManager().addListener(
                new CreatorPermissionGrantingHandler());
        }
    }

    /**
     * This method is needed to perform the customization of the mappings of
     * the session.
     *
     * @param pSession to customize.
     */
    protected abstract void doCustomizeMapping(Session pSession);

    /**
     * This method is needed by sub classes to perform the customization of
     * the session sequencing facilities (Id Generators).
     *
     * @param pSession to customize.
     */
    protected abstract void doCustomizeSequencing(Session pSession);

    // /////////////////////////////////////////////////////////////////////////
    // Inherited methods from SessionCustomizer
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Customize this session according to this customizer's needs.
     *
     * @param pSession the session that is being configured.
     * @throws Exception if any exception occurs during customization
     */
    @Override
    public void customize(Session pSession) throws Exception
    {
        // Check sessions'name.
        Assert.isTrue(this.mSessionName.equals(pSession.getName()),
            "Session name should be '" + this.mSessionName + "'");

        // Customization works on a single plain session. A broker aggregates several sessions and
        // would expose descriptors that this customizer does not own, so it is rejected up front
        // together with any session whose name differs.
        Assert.isTrue(!(pSession instanceof SessionBroker),
            "Session should not be a session broker");

        // Process mapping across the relevant session
        doCustomizeMapping(pSession);

        // Process sequencing of the session for inserts
        doCustomizeSequencing(pSession);

        // Process caching of the session
        doCustomizeCaching(pSession);

        // Process the customization of the CMP Policy across all the sessions'
        // descriptor
        doCustomizeCMPPolicy(pSession);
        
        // Process the customization of the optimistic locking across all the
        // session's descriptor
        doCustomizeOptimisticLocking(pSession);

        // The creator permission listener is added last and unconditionally, so every descriptor
        // receives one new handler each time customize runs; running it twice on the same session
        // registers the listener twice.
        doCustomizeCreatorPermissionGranting(pSession);
    }

    /**
     * Customizes the Optimistic Locking as following: <li>Adds an
     * "internalVersion" attribute mapped to the INT_VERSION column to each
     * <code>IOdiEntity</code> for which optimistic locking is supported and
     * which is not a subclass in an inheritance hierarchy <li>If Optimistic
     * Locking is enabled on the Customizer, configures INT_VERSION as the
     * version locking field of those entities <li>If Optimistic Locking is
     * enabled on the Customizer, marks for partial cascade locking every
     * mapping accepted by {@link #shouldCascade(DatabaseMapping)}.
     * 
     * @param pSession the session that is being configured
     */
    protected void doCustomizeOptimisticLocking(Session pSession)
    {
        Collection<ClassDescriptor> descriptors =
            pSession.getDescriptors().values();

        Iterator iter = descriptors.iterator();
        while (iter.hasNext())
        {
            ClassDescriptor classDescriptor = (ClassDescriptor)iter.next();

            // Include all IOdiEntity only
            if (IOdiEntity.class.isAssignableFrom(
                classDescriptor.getJavaClass()))
            {
                // is optimistic locking supported by the class ?
                if (isOptimisticLockingSupported(classDescriptor.getJavaClass()))
                {
                    // Only root classes of an inheritance hierarchy
                    if (!classDescriptor.hasInheritance() ||
                     classDescriptor.getInheritancePolicy().getParentClass() == null)
                    {
                        // add a mapping to INT_VERSION
                        DirectToFieldMapping internalVersionMapping = new DirectToFieldMapping();
                        // The mapping is added to root classes only; subclasses in an inheritance
                        // hierarchy inherit it from the root descriptor, so adding it again would
                        // map INT_VERSION twice for the same table.
                        internalVersionMapping.setAttributeName("internalVersion");
                        internalVersionMapping.setFieldName("INT_VERSION");

                        // Add the version mapping
                        classDescriptor.addMapping(internalVersionMapping);
                        
                        // if enabled, add the locking policy
                        if(mOptimisticLockingEnabled)
                        {
                            // The write lock field must name the same INT_VERSION column as the
                            // mapping added above. Cascading is switched off here because cascade
                            // behaviour is driven per mapping through the partial cascade
                            // properties set below.
                            VersionLockingPolicy lockPolicy =
                                new SupportNullVersionLockingPolicy();
                            // Setup the locking Policy
                            // the optimistic locking value is INT_VERSION
                            lockPolicy.setWriteLockFieldName("INT_VERSION");
                            lockPolicy.setIsCascaded(false);
                            lockPolicy.setIsStoredInCache(false);
                            // Assign the locking policy
                            classDescriptor.setOptimisticLockingPolicy(
                                lockPolicy);
                        }
                    }
                }
            }
            // if optimistic locking is enabled, determine the cascading
            // relevant mapping
            if (mOptimisticLockingEnabled)
            {
                // This scan runs for every descriptor, not only IOdiEntity roots, so private owned
                // mappings of non-entity classes are also marked for partial cascade locking when
                // locking is enabled.
                Vector<DatabaseMapping> mappings =
                    classDescriptor.getMappings();

                for (DatabaseMapping databaseMapping : mappings)
                {
                    // secify partial cascade mapping if match
                    if (shouldCascade(databaseMapping))
                    {
                        // set the given property
                        databaseMapping.setProperty(
                            "PARTIAL_CASCADE_LOCKING_SHOULD_CASCADE_MAPPING",
                            true);
                        
                        // create a pre condition if needed
                        ICascadeNotifyParentPreCondition<?> preCondition =
                            createPreCondition(
                                classDescriptor, databaseMapping);
                        
                        // The pre condition property is set only when one is created, so mappings
                        // without it keep any value already present under that key.
                        if (preCondition != null)
                        {
                            databaseMapping.setProperty(
                              "PARTIAL_CASCADE_LOCKING_NOTIFY_PARENT_PRE_CONDITION",
                              preCondition);
                        }
                    }
                }
            }
        }
    }
    
    @SuppressWarnings("rawtypes")
    protected ICascadeNotifyParentPreCondition<?> createPreCondition(
        ClassDescriptor classDescriptor, DatabaseMapping databaseMapping)
    {
        // if it is a case of OverridenFlexFieldValue
        if (databaseMapping instanceof OneToManyMapping)
        {
            // The cast is safe because the instanceof check has just passed.
            OneToManyMapping oneToManyMapping =
                (OneToManyMapping) databaseMapping;

            // Only one to many mappings whose elements are overridden flex field values get a pre
            // condition; it is built with the owning class so the check can refer to the parent
            // type.
            if (AbstractOverridenFlexFieldValue.class.isAssignableFrom(
                oneToManyMapping.getReferenceClass()))
            {
                return new OverridenFlexFieldValuePreCondition(
                    classDescriptor.getJavaClass());
            }
        }
        
        // Null means no pre condition, and the caller then leaves the property unset.
        return null;
    }

    /**
     * Determine if a Mapping should be cascaded or not. It should be
     * private owned and, for a (1 - n) mapping, not reference an
     * <code>IOdiEntity</code>.
     * 
     * @param pDatabaseMapping the database mapping to determine
     * @return a boolean specifying if it should cascade or not.
     */
    protected boolean shouldCascade(DatabaseMapping pDatabaseMapping)
    {
        // Rule: non private owned mappings never cascade. A private owned one to many cascades
        // only when its element class is not an IOdiEntity, and any other private owned mapping
        // always cascades.
        boolean shouldCascade = false;
        
        if (pDatabaseMapping.isPrivateOwned())
        {
            if (pDatabaseMapping instanceof OneToManyMapping)
            {
                // determine the reference class
                OneToManyMapping oneToMany =
                    (OneToManyMapping) pDatabaseMapping;
                
                // only cascade when the referenced objects are not entities
                shouldCascade =
                    !IOdiEntity.class.isAssignableFrom(oneToMany.getReferenceClass());
            }
            else
            {
                shouldCascade = true;
            }
        }

        return shouldCascade;
    }

    /**
     * Not called from customize; subclasses invoke it themselves when they want JPA cascades on
     * owned relationships.
     */
    protected void setJPACascade(Session pSession)
    {
        Iterator iter = pSession.getDescriptors().values().iterator();

        while (iter.hasNext())
        {
            ClassDescriptor classDescriptor = (ClassDescriptor)iter.next();
            Vector mappings = classDescriptor.getMappings();

            Iterator iterator = mappings.iterator();
            while (iterator.hasNext())
            {
                DatabaseMapping mapping = (DatabaseMapping)iterator.next();
                // A mapping qualifies if it is private owned or one to many, and it must also be a
                // foreign reference mapping, since only that type carries the cascade setters used
                // below.
                if ((mapping.isPrivateOwned() ||
                (mapping instanceof OneToManyMapping)) &&
                (mapping instanceof ForeignReferenceMapping))
                {
                    ForeignReferenceMapping frMapping = (ForeignReferenceMapping)
                            mapping;
                    
                    // Setting the NO_CASCADE property to true on a mapping opts it out. Null or
                    // false leaves it eligible, so the four JPA cascades are switched on together.
                    Boolean noCascade = (Boolean) frMapping.getProperty(NO_CASCADE);
                    if (noCascade != null && noCascade)
                    {
                      continue;
                    }
                    
                    frMapping.setCascadePersist(true);
                    frMapping.setCascadeMerge(true);
                    frMapping.setCascadeRefresh(true);
                    frMapping.setCascadeRemove(true);
                }
            }
        }
    }
    /**
     * Key of the mapping property read by setJPACascade to skip a mapping.
     */
    public static String NO_CASCADE = "noCascade";
    
    /**
     * Inform if a {@link IOdiEntity} should be
     * considered for optimistic locking.
     * @param pEntityClass to check to optimistic locking.
     * 
     * @return <code>true</code> if the entity should be optimistic locking
     * suported, <code>false</code> otherwise.
     */
    protected abstract boolean isOptimisticLockingSupported(
        Class<? extends IOdiEntity> pEntityClass);
    
}
