package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.toplink.support.SessionPropertyHelper;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.AbstractSession;

/**
 * This class contains an adapter that allows Top Link to do any post to pre processing of the Top Link events such
 * as pre persist, post persist, post build, etc. Each enabled event is run through the
 * <code>DwgObjectTemplate</code> found in the session.
 *
 */
public class DwgObjectAccessorTopLinkEventAdapter extends DescriptorEventAdapter {
    /**
     * This is the session property key under which the DwgObjectTemplate is looked up for every
     * event. Whoever stores the template must use exactly this string. If the key does not match,
     * the lookup finds no template and the event handler fails when it calls execute.
     */
    public static final String ODI_DWG_OBJECT_TEMPLATE = "DwgObjectTemplate";

    /**
     * All the enable flags start as false, so no event does any work until a subclass turns it on
     * through the matching protected setter. Each flag is read on every event without
     * synchronization, so set them during setup, before events fire.
     */
    private boolean mEnableAboutToDelete;

    private boolean mEnableAboutToInsert;

    private boolean mEnableAboutToUpdate;

    private boolean mEnablePostBuild;

    private boolean mEnablePostClone;

    private boolean mEnablePostDelete;

    private boolean mEnablePostInsert;

    private boolean mEnablePostMerge;

    private boolean mEnablePostRefresh;

    private boolean mEnablePostUpdate;

    private boolean mEnablePostWrite;

    private boolean mEnablePreDelete;

    private boolean mEnablePreInsert;

    private boolean mEnablePrePersist;

    private boolean mEnablePreRemove;

    private boolean mEnablePreUpdate;

    private boolean mEnablePreUpdateWithChanges;

    private boolean mEnablePreWrite;

	/**
	 * Thread local variable : "disableThreadLocal"
	 * it is used to set DwgObjectAccessorTopLinkEventAdapter disabled or not
	 * for the current thread.
	 */
	public final static ThreadLocal<Boolean> disableThreadLocal = 
		new ThreadLocal<Boolean>() {
			// Each thread starts with false, so a thread that never calls setDisableAction gets
			// the normal handling.
			@Override
			protected Boolean initialValue() {
				// The value must never be null. Every event method unboxes getDisableAction() in
				// an if, so a stored null would throw NullPointerException on the next event in
				// that thread.
				return new Boolean(false);
			}
		};
		
	/**
	 * Set disabled or not. 
	 * @param val true: disabled, false: otherwise.
	 */
	static public void setDisableAction(Boolean val) {
		// The flag only affects the calling thread. Passing null breaks every later event on this
		// thread, because the value is unboxed. The value stays set until it is changed again, so
		// a pooled thread keeps it across tasks. Reset it to false when the disabled section ends,
		// preferably in a finally block.
		disableThreadLocal.set(val);
	}
	
	/**
	 * Check the value.
	 * @return the value of `disableThreadLocal`
	 */
	static public Boolean getDisableAction() {
		// The result is a boxed Boolean, and the event methods unbox it directly. It is false
		// unless this thread set it otherwise.
		return disableThreadLocal.get();
	}
    
    /**
     * Gets the <code>DwgObjectTemplate</code> from the <code>pSession</code>.
     *
     * @param pSession The session.
     * @return the <code>DwgObjectTemplate</code> from the <code>pSession</code>.
     */
    protected DwgObjectTemplate getDwgObjectTemplateFromSession(AbstractSession pSession) {
        /*
         * Get the session so we can find an instance of our DwgObjectTemplate.
         */
        AbstractSession lSession = pSession;

        /*
         * Find an instance of our DwgObjectTemplate from the session.
         */
        return (DwgObjectTemplate) SessionPropertyHelper.findFromSession(lSession, ODI_DWG_OBJECT_TEMPLATE);
    }

    /**
     * Returns whether the "AboutToDelete" TopLink events are being fired or not.
     *
     * @return mEnableAboutToDelete
     */
    protected boolean isEnableAboutToDelete() {
        // This flag, like the others, is checked after the thread-local disable switch. The
        // per-thread switch wins even when the flag is true.
        return mEnableAboutToDelete;
    }

    /**
     * Sets whether the "AboutToDelete" TopLink events are being fired or not.
     *
     * @param pEnableAboutToDelete EnableAboutToDelete
     */
    protected void setEnableAboutToDelete(boolean pEnableAboutToDelete) {
        // This only affects events fired after the call. No event that is already running is
        // changed.
        this.mEnableAboutToDelete = pEnableAboutToDelete;
    }

    /**
     * Returns whether "AboutToInsert" fired.
     *
     * @return mEnableAboutToInsert
     */
    protected boolean isEnableAboutToInsert() {
        return mEnableAboutToInsert;
    }

    /**
     * Sets whether "AboutToInsert" block is fired.
     *
     * @param pEnableAboutToInsert EnableAboutToInsert
     */
    protected void setEnableAboutToInsert(boolean pEnableAboutToInsert) {
        // Turning this on makes aboutToInsert open a template call. The hook it calls,
        // doAboutToInsert, is final and empty, so no insert logic runs.
        this.mEnableAboutToInsert = pEnableAboutToInsert;
    }

    /**
     * Returns whether "AboutToUpdate" block is fired.
     *
     * @return mEnableAboutToUpdate
     */
    protected boolean isEnableAboutToUpdate() {
        return mEnableAboutToUpdate;
    }

    /**
     * Sets whether "AboutToUpdate" block is fired.
     *
     * @param pEnableAboutToUpdate EnableAboutToUpdate
     */
    protected void setEnableAboutToUpdate(boolean pEnableAboutToUpdate) {
        // When this is on, each aboutToUpdate event fetches the template from the session and runs
        // doAboutToUpdate through it.
        this.mEnableAboutToUpdate = pEnableAboutToUpdate;
    }

    /**
     * Returns whether the "PostBuild" TopLink events are being fired or not.
     *
     * @return the enablePostBuild
     */
    protected boolean isEnablePostBuild() {
        return mEnablePostBuild;
    }

    /**
     * Sets whether the "PostBuild" TopLink events are being fired or not.
     *
     * @param enablePostBuild the enablePostBuild to set
     */
    protected void setEnablePostBuild(boolean enablePostBuild) {
        // Post build fires for each object that is built, so enabling it adds one template call
        // per loaded entity.
        this.mEnablePostBuild = enablePostBuild;
    }

    /**
     * Returns whether the "PostClone" TopLink events are being fired or not.
     *
     * @return the enablePostClone
     */
    protected boolean isEnablePostClone() {
        return mEnablePostClone;
    }

    /**
     * Sets whether the "PostClone" TopLink events are being fired or not.
     *
     * @param enablePostClone the enablePostClone to set
     */
    protected void setEnablePostClone(boolean enablePostClone) {
        // When this is on, each clone event runs doPostClone through the session's template.
        this.mEnablePostClone = enablePostClone;
    }

    /**
     * Returns whether the "PostDelete" TopLink events are being fired or not.
     *
     * @return the enablePostDelete
     */
    protected boolean isEnablePostDelete() {
        return mEnablePostDelete;
    }

    /**
     * @param enablePostDelete the enablePostDelete to set
     */
    protected void setEnablePostDelete(boolean enablePostDelete) {
        // When this is on, each post delete event runs doPostDelete through the session's
        // template.
        this.mEnablePostDelete = enablePostDelete;
    }

    /**
     * Returns whether the "PostInsert" TopLink events are being fired or not.
     *
     * @return the enablePostInsert
     */
    protected boolean isEnablePostInsert() {
        return mEnablePostInsert;
    }

    /**
     * Sets whether the "PostInsert" TopLink events are being fired or not.
     *
     * @param enablePostInsert the enablePostInsert to set
     */
    protected void setEnablePostInsert(boolean enablePostInsert) {
        // When this is on, each post insert event runs doPostInsert through the session's
        // template.
        this.mEnablePostInsert = enablePostInsert;
    }

    /**
     * Returns whether the "PostMerge" TopLink events are being fired or not.
     *
     * @return the enablePostMerge
     */
    protected boolean isEnablePostMerge() {
        return mEnablePostMerge;
    }

    /**
     * Sets whether the "PostMerge" TopLink events are being fired or not.
     *
     * @param enablePostMerge the enablePostMerge to set
     */
    protected void setEnablePostMerge(boolean enablePostMerge) {
        // This flag is checked, but postMerge has nothing inside its branch. Setting it true
        // neither fetches the template nor calls doPostMerge.
        this.mEnablePostMerge = enablePostMerge;
    }

    /**
     * Returns whether the "PostRefresh" TopLink events are being fired or not.
     *
     * @return the enablePostRefresh
     */
    protected boolean isEnablePostRefresh() {
        return mEnablePostRefresh;
    }

    /**
     * Sets whether the "PostRefresh" TopLink events are being fired or not.
     *
     * @param enablePostRefresh the enablePostRefresh to set
     */
    protected void setEnablePostRefresh(boolean enablePostRefresh) {
        // When this is on, each refresh event runs doPostRefresh through the session's template.
        this.mEnablePostRefresh = enablePostRefresh;
    }

    /**
     * Returns whether the "PostUpdate" TopLink events are being fired or not.
     *
     * @return the enablePostUpdate
     */
    protected boolean isEnablePostUpdate() {
        return mEnablePostUpdate;
    }

    /**
     * Sets whether the "PostUpdate" TopLink events are being fired or not.
     *
     * @param enablePostUpdate the enablePostUpdate to set
     */
    protected void setEnablePostUpdate(boolean enablePostUpdate) {
        // When this is on, each post update event runs doPostUpdate through the session's
        // template.
        this.mEnablePostUpdate = enablePostUpdate;
    }

    /**
     * Returns whether the "PostWrite" TopLink events are being fired or not.
     *
     * @return the enablePostWrite
     */
    protected boolean isEnablePostWrite() {
        return mEnablePostWrite;
    }

    /**
     * Sets whether the "PostWrite" TopLink events are being fired or not.
     *
     * @param enablePostWrite the enablePostWrite to set
     */
    protected void setEnablePostWrite(boolean enablePostWrite) {
        // Post write covers both inserts and updates. If the insert or update flags are also on,
        // one write can run two hooks.
        this.mEnablePostWrite = enablePostWrite;
    }

    /**
     * Returns whether the "PreDelete" TopLink events are being fired or not.
     *
     * @return the enablePreDelete
     */
    protected boolean isEnablePreDelete() {
        return mEnablePreDelete;
    }

    /**
     * Sets whether the "PreDelete" TopLink events are being fired or not.
     *
     * @param enablePreDelete the enablePreDelete to set
     */
    protected void setEnablePreDelete(boolean enablePreDelete) {
        // Only the pre delete path lets its hook throw SQLMasterReposException, through the
        // callback.
        this.mEnablePreDelete = enablePreDelete;
    }

    /**
     * Returns whether the "PreInsert" TopLink events are being fired or not.
     *
     * @return the enablePreInsert
     */
    protected boolean isEnablePreInsert() {
        return mEnablePreInsert;
    }

    /**
     * Sets whether the "PreInsert" TopLink events are being fired or not.
     *
     * @param enablePreInsert the enablePreInsert to set
     */
    protected void setEnablePreInsert(boolean enablePreInsert) {
        // When this is on, each pre insert event runs doPreInsert through the session's template.
        this.mEnablePreInsert = enablePreInsert;
    }

    /**
     * Returns whether the "PrePersist" TopLink events are being fired or not.
     *
     * @return the enablePrePersist
     */
    protected boolean isEnablePrePersist() {
        return mEnablePrePersist;
    }

    /**
     * Sets whether the "PrePersist" TopLink events are being fired or not.
     *
     * @param enablePrePersist the enablePrePersist to set
     */
    protected void setEnablePrePersist(boolean enablePrePersist) {
        // When this is on, each pre persist event runs doPrePersist through the session's
        // template.
        this.mEnablePrePersist = enablePrePersist;
    }

    /**
     * Returns whether the "PreRemove" TopLink events are being fired or not.
     *
     * @return the enablePreRemove
     */
    protected boolean isEnablePreRemove() {
        return mEnablePreRemove;
    }

    /**
     * Sets whether the "PreRemove" TopLink events are being fired or not.
     *
     * @param enablePreRemove the enablePreRemove to set
     */
    protected void setEnablePreRemove(boolean enablePreRemove) {
        // When this is on, each pre remove event runs doPreRemove through the session's template.
        this.mEnablePreRemove = enablePreRemove;
    }

    /**
     * Returns whether the "PreUpdate" TopLink events are being fired or not.
     *
     * @return the enablePreUpdate
     */
    protected boolean isEnablePreUpdate() {
        return mEnablePreUpdate;
    }

    /**
     * Sets whether the "PreUpdate" TopLink events are being fired or not.
     *
     * @param enablePreUpdate the enablePreUpdate to set
     */
    protected void setEnablePreUpdate(boolean enablePreUpdate) {
        // When this is on, each pre update event runs doPreUpdate through the session's template.
        this.mEnablePreUpdate = enablePreUpdate;
    }

    /**
     * Returns whether the "PreUpdateWithChanges" TopLink events are being fired or not.
     *
     * @return the enablePreUpdateWithChanges
     */
    protected boolean isEnablePreUpdateWithChanges() {
        return mEnablePreUpdateWithChanges;
    }

    /**
     * Sets whether the "PreUpdateWithChanges" TopLink events are being fired or not.
     *
     * @param enablePreUpdateWithChanges the enablePreUpdateWithChanges to set
     */
    protected void setEnablePreUpdateWithChanges(boolean enablePreUpdateWithChanges) {
        // When this is on, each pre update with changes event runs doPreUpdateWithChanges through
        // the session's template.
        this.mEnablePreUpdateWithChanges = enablePreUpdateWithChanges;
    }

    /**
     * Returns whether the "PreWrite" TopLink events are being fired or not.
     *
     * @return the enablePreWrite
     */
    protected boolean isEnablePreWrite() {
        return mEnablePreWrite;
    }

    /**
     * Sets whether the "PreWrite" TopLink events are being fired or not.
     *
     * @param enablePreWrite the enablePreWrite to set
     */
    protected void setEnablePreWrite(boolean enablePreWrite) {
        // Pre write covers both inserts and updates. Combined with the insert or update flags, one
        // write can run two hooks.
        this.mEnablePreWrite = enablePreWrite;
    }

    /**
     * Gets the <code>IDwgObjectBridge</code> for the <code>pEntityClass</code>.
     *
     * @param pEntityClass   The class for which we want the bridge.
     * @return the bridge for the <code>pEntityClass</code>.
     */
    protected IDwgObjectBridge getDwgObjectBridge(Class pEntityClass) {
        // The lookup goes through the shared registry instance, so every adapter sees the same
        // bridge mappings. The adapter's own event methods never call this. It is there for
        // subclasses.
        return DwgObjectBridgeRegistry.getInstance().getDwgObjectBridge(pEntityClass);
    }

    /**
     * Event fired by TopLink when  entity <code>pE</code> is about to be deleted.
     *
     * @param pE The Entity being deleted.
     */
    public final void aboutToDelete(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "AboutToDelete" TopLink events.
         */
        if (mEnableAboutToDelete) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to do about to delete.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The template calls this callback and supplies the security token and the
                // repository connections. Either connection may be null when it is not wanted, so
                // the hook must check before using it. The returned value is always null and
                // nothing here reads it.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do about to delete.
                     */
                    doAboutToDelete(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // Nothing uses this return value. The hook works only through side effects on
                    // the entity or the connections.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The Entity being deleted.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doAboutToDelete(DescriptorEvent pE, DwgSecurityManager pSecuToken,
            DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by TopLink when the entity <code>pE</code> is about to be inserted.
     *
     * @param pE The entity being inserted.
     */
    public final void aboutToInsert(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "AboutToInsert" TopLink events.
         */
        if (mEnableAboutToInsert) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to do about to insert.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // doAboutToInsert is final and has an empty body. Enabling this event therefore
                // only costs a template call and runs no extra logic.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do about to insert.
                     */
                    doAboutToInsert(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * Does nothing; declared final so it cannot be overridden.
     *
     * @param pE                      The Entity being inserted.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected final void doAboutToInsert(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by TopLink when the entity <code>pE</code> is about to be updated.
     *
     * @param pE The entity being updated.
     */
    public final void aboutToUpdate(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "AboutToUpdate" TopLink events.
         */
        if (mEnableAboutToUpdate) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to do about to update.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The event is final in this class, so subclasses change the behavior only by
                // overriding doAboutToUpdate. Null connections reach the hook unchanged.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do about to update.
                     */
                    doAboutToUpdate(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The Entity being updated.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doAboutToUpdate(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when an entity <code>pE</code> has been instantiated.
     *
     * @param pE The entity instantiated.
     */
    public final void postBuild(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "Post Build" Top Link events.
         */
        if (mEnablePostBuild) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to post build.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // This runs once per object built, inside the template. Any work done here adds to
                // the cost of every load.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do post build.
                     */
                    doPostBuild(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity instantiated.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPostBuild(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when an entity <code>pE</code> has been cloned.
     *
     * @param pE The entity cloned.
     */
    public final void postClone(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "Post Clone" Top Link events.
         */
        if (mEnablePostClone) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to post clone.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The clone hook gets the event object, which is captured as a final variable,
                // together with the connections the template hands in.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do post clone.
                     */
                    doPostClone(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity cloned.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPostClone(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when <code>pE</code> has been deleted.
     *
     * @param pE The entity deleted.
     */
    public final void postDelete(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "Post Delete" Top Link events.
         */
        if (mEnablePostDelete) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to post delete.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The delete has already been issued when this hook runs. The hook sees the
                // deleted entity through the event.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do post delete
                     */
                    doPostDelete(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity deleted.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPostDelete(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when <code>pE</code> has been inserted into the database.
     *
     * @param pE The entity inserted.
     */
    public final void postInsert(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "Post Insert" Top Link events.
         */
        if (mEnablePostInsert) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to post insert.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The hook runs after the insert was issued, inside the template's execution.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do post insert.
                     */
                    doPostInsert(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity inserted.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPostInsert(DescriptorEvent pE, DwgSecurityManager pSecuToken,
            DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when <code>pE</code> has been merged into another object.
     * Nothing is executed for this event, even when enabled.
     *
     * @param pE The entity merged.
     */
    public final void postMerge(DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "Post Merge" Top Link events.
         */
        if (mEnablePostMerge) {
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity merged.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPostMerge(DescriptorEvent pE, DwgSecurityManager pSecuToken,
            DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when <code>pE</code> has been refreshed.
     *
     * @param pE The entity refreshed.
     */
    public final void postRefresh(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "Post Refresh" Top Link events.
         */
        if (mEnablePostRefresh) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to post refresh.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The refresh hook gets the refreshed entity through the event, along with
                // connections that may be null.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do post refresh.
                     */
                    doPostRefresh(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity refreshed.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPostRefresh(DescriptorEvent pE, DwgSecurityManager pSecuToken,
            DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when <code>pE</code> has been updated.
     *
     * @param pE The entity updated.
     */
    public final void postUpdate(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "Post Update" Top Link events.
         */
        if (mEnablePostUpdate) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to post update.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The hook runs after the update was issued, inside the template's execution.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do post update.
                     */
                    doPostUpdate(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity updated.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPostUpdate(DescriptorEvent pE, DwgSecurityManager pSecuToken,
            DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link any time <code>pE</code> has been inserted or updated.
     *
     * @param pE The entity postWrite.
     */
    public final void postWrite(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "Post Write" Top Link events.
         */
        if (mEnablePostWrite) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to post write.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // This runs after both inserts and updates, so the hook must handle both cases.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do post write.
                     */
                    doPostWrite(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity postWrite.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPostWrite(DescriptorEvent pE, DwgSecurityManager pSecuToken,
            DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when <code>pE</code> is about to be deleted.
     *
     * @param pE The entity being deleted.
     */
    public final void preDelete(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "PreDelete" TopLink events.
         */
        if (mEnablePreDelete) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to pre delete.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // This is the only callback that declares SQLMasterReposException. That lets
                // doPreDelete throw it on into the template. The other hooks cannot throw checked
                // exceptions.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository)
                        throws SQLMasterReposException {
                    /*
                     * Do Pre delete
                     */
                    doPreDelete(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The Entity being deleted.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     * @throws SQLMasterReposException if there was a problem deleting the object.
     */
    protected void doPreDelete(DescriptorEvent pE, DwgSecurityManager pSecuToken,
            DwgConnectConnection pMConn, DwgConnectConnection pWConn)
            throws SQLMasterReposException {
    }

    /**
     * Event fired by Top Link when the entity <code>pE</code> is about to be inserted.
     *
     * @param pE The entity being inserted.
     */
    public final void preInsert(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "PreInsert" TopLink events.
         */
        if (mEnablePreInsert) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to prepare to insert.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The hook runs before the insert, inside the template's execution.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do pre insert.
                     */
                    doPreInsert(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity being inserted.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPreInsert(DescriptorEvent pE,
            DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when the entity <code>pE</code> is about to be persisted.
     *
     * @param pE The entity being persisted.
     */
    public final void prePersist(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "PrePersist" TopLink events.
         */
        if (mEnablePrePersist) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to pre persist.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The pre persist hook runs through the template with the same possibly null
                // connections as the other hooks.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do pre persist.
                     */
                    doPrePersist(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity being persisted.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPrePersist(DescriptorEvent pE,
            DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when the entity <code>pE</code> is about to be removed.
     *
     * @param pE The entity being removed.
     */
    public final void preRemove(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "PreRemove" TopLink events.
         */
        if (mEnablePreRemove) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to pre remove.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The pre remove hook runs through the template. Unlike doPreDelete, it cannot
                // throw checked exceptions.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do Pre remove
                     */
                    doPreRemove(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The Entity being removed.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPreRemove(DescriptorEvent pE, DwgSecurityManager pSecuToken,
            DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when the entity <code>pE</code> is about to be updated.
     *
     * @param pE The entity being updated.
     */
    public final void preUpdate(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "PreUpdate" TopLink events.
         */
        if (mEnablePreUpdate) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to prepare to update.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The hook runs before the update, inside the template's execution.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do pre update.
                     */
                    doPreUpdate(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity being updated.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPreUpdate(DescriptorEvent pE,
            DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when the entity <code>pE</code> is about to be updated with changes.
     *
     * @param pE The entity being updated with changes.
     */
    public final void preUpdateWithChanges(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "PreUpdateWithChanges" TopLink events.
         */
        if (mEnablePreUpdateWithChanges) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to prepare to update with changes.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // The hook gets the event, which carries the changes being written.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do pre update with changes.
                     */
                    doPreUpdateWithChanges(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity being updated with changes.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPreUpdateWithChanges(DescriptorEvent pE,
            DwgSecurityManager pSecuToken,
            DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }

    /**
     * Event fired by Top Link when the entity <code>pE</code> is about to be inserted or updated.
     *
     * @param pE The entity being inserted or updated.
     */
    public final void preWrite(final DescriptorEvent pE) {
        // Skip when disabled for the current thread
        if (getDisableAction()) return;
        /*
         * Check if we are enabling the "Pre Write" Top Link events.
         */
        if (mEnablePreWrite) {
            /*
             * Get the <code>DwgObjectTemplate</code> from the session.
             */
            final DwgObjectTemplate lTemplate = getDwgObjectTemplateFromSession(pE.getSession());
            /*
             * Execute the call back to pre write.
             */
            lTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                // This runs before both inserts and updates, so the hook must handle both cases.
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    /*
                     * Do pre write.
                     */
                    doPreWrite(pE, pSecurityToken, pMasterRepository, pWorkRepository);
                    // The result is always null and nothing here reads it.
                    return null;
                }
            });
        }
    }

    /**
     * To be overridden by sub classes.
     *
     * @param pE                      The entity being inserted or updated.
     * @param pSecuToken              The {@link com.torrorix.security.DwgSecurityManager} that will perform the operation.
     * @param pMConn                  Master Repository to be used for the operation. If no master repo connection is wanted this will be equal to <code>null</code>.
     * @param pWConn                  WorkRepository to be used for the operation. If no work repository connection is wanted this will be equal to <code>null</code>.
     */
    protected void doPreWrite(DescriptorEvent pE, DwgSecurityManager pSecuToken,
            DwgConnectConnection pMConn, DwgConnectConnection pWConn) {
    }
}
