/*
 * Broadcasts each IInterfaceActionListener event to an ordered list of wrapped listeners, so one
 * action can notify several listeners through a single reference. Listeners are called in list
 * order, constructor entries first and then those appended by addListener. The lookup action, for
 * example, builds a composer of the caller's listener plus a recording listener, so the caller
 * hears objectAdded before the recorder stores the new SourceDataStore or Join. A listener that
 * throws stops the loop, and the listeners after it are not notified of that event.
 */
package oracle.odi.interfaces.interactive.support.actionlistener;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;

import org.springframework.util.Assert;

/**
 * A composer for IInterfaceActionListener
 *
 */
public class ActionListenerComposer implements IInterfaceActionListener
{

    // Actual list of listeners to fire
    private List<IInterfaceActionListener> mWrappedListeners;

    /**
     * Creates a new composer from a list of InterfaceActionListener
     * 
     * @param pWrappedListeners
     *            Any NotNull listener will be added as wrapped listener to the
     *            composer.
     */
    public ActionListenerComposer(IInterfaceActionListener[] pWrappedListeners)
    {
        // Spring's Assert.notNull throws IllegalArgumentException for a null array, so a composer
        // never holds a null list.
        Assert.notNull(pWrappedListeners, "Wrapped listeners cannot be null");
        mWrappedListeners = new ArrayList<IInterfaceActionListener>();
        for (int i = 0; i < pWrappedListeners.length; i++)
        {
            // Null slots are dropped: an array of {a, null, b} yields the list [a, b], so the
            // broadcast loops never call a method on null.
            if (pWrappedListeners[i] != null)
            {
                mWrappedListeners.add(pWrappedListeners[i]);
            }
        }
    }

    @Override
    public void objectAdded(IInterfaceSubComponent pInterfaceSubComponent)
    {
        // The list is an ArrayList walked with for-each, so a listener must not call addListener
        // or removeListener on this composer while it is being notified, or the iteration throws
        // ConcurrentModificationException.
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.objectAdded(pInterfaceSubComponent);
        }
    }

    @Override
    public void objectRemoved(IInterfaceSubComponent pInterfaceSubComponent)
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.objectRemoved(pInterfaceSubComponent);
        }
    }
    
    @Override
    public void objectChanged(IInterfaceSubComponent pInterfaceSubComponent)
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.objectChanged(pInterfaceSubComponent);
        }
    }

    /**
     * The third argument is the new text, whatever its name here, and is forwarded in the same
     * position to each listener.
     */
    @Override
    public void textChanged(IExecutableTextHolder pExecutableTextHolder, String pOldString,
            String pSQL)
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.textChanged(pExecutableTextHolder, pOldString, pSQL);
        }
    }

    /**
     * This overload is the source datastore schema move, forwarded unchanged with old and new
     * schema in that order.
     */
    @Override
    public void locationChanged(SourceDataStore pSourceDataStore,
            OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
    {

        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.locationChanged(pSourceDataStore, pOldSchema, pNewSchema);
        }
    }

    @Override
    public void objectRenamed(IInterfaceSubComponent pInterfaceSubComponent, String pOriginalName,
            String pNewName)
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.objectRenamed(pInterfaceSubComponent, pOriginalName, pNewName);
        }
    }

    @Override
    public void stagingAreaMoved(OdiPhysicalSchema pOldSchema,
            OdiPhysicalSchema pNewSchema)
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.stagingAreaMoved(pOldSchema, pNewSchema);
        }
    }

    @Override
    public void targetDataStoreMoved(OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.targetDataStoreMoved(pOldSchema, pNewSchema);
        }
    }

    /**
     * Adds this listener to the end of the list of listeners fired
     * 
     * @param pInterfaceActionListener
     *            Listener to add
     */
    public void addListener(IInterfaceActionListener pInterfaceActionListener)
    {
        // Unlike the constructor, no null check is made here, so callers must pass a non-null
        // listener because every broadcast calls a method on each entry.
        mWrappedListeners.add(pInterfaceActionListener);
    }

    /**
     * Removes the first instance of pInterfaceActionListener from the list of
     * listeners fired.
     * 
     * @param pInterfaceActionListener
     *            The listener to remove
     */
    public void removeListener(IInterfaceActionListener pInterfaceActionListener)
    {
        // List.remove(Object) matches by equals, so an instance added twice stays once after one
        // call; removing a listener that is absent changes nothing.
        mWrappedListeners.remove(pInterfaceActionListener);
    }

    @Override
    public void lookupAssembled(SourceDataStore pSourceDataStore, Join pJoin)
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.lookupAssembled(pSourceDataStore, pJoin);
        }

    }

    @Override
    public void lookupDisassembled(SourceDataStore pSourceDataStore, Join pJoin)
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.lookupDisassembled(pSourceDataStore, pJoin);
        }

    }

    @Override
    public void textEnabled(IExecutableTextHolder pExecutableTextHolder)
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.textEnabled(pExecutableTextHolder);
        }
    }

    @Override
    public void locationChanged(IExecutableTextHolder pExecutableTextHolder,
            OdiInterface.ExecutionLocation pOldExecutionLocation, OdiInterface.ExecutionLocation pNewExecutionLocation)
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.locationChanged(pExecutableTextHolder, pOldExecutionLocation, pNewExecutionLocation);
        }
    }

    /**
     * Takes no arguments, so each wrapped listener is only told that the replacement happened.
     */
    @Override
    public void targetDataStoreReplaced()
    {
        for (IInterfaceActionListener wrappedListener : mWrappedListeners)
        {
            wrappedListener.targetDataStoreReplaced();
        }
    }

}
