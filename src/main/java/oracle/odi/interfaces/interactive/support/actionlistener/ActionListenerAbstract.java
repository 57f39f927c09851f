/*
 * Gives every IInterfaceActionListener callback an empty body, so a subclass overrides only the
 * events it needs and silently ignores the rest. In the lookup action, anonymous subclasses
 * override just objectAdded to capture the SourceDataStore or Join that an inner action creates,
 * and are paired with the caller's own listener through ActionListenerComposer.
 */
package oracle.odi.interfaces.interactive.support.actionlistener;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;

/**
 * Empty implementation of the IInterfaceActionListener interface.
 *
 */
public class ActionListenerAbstract implements IInterfaceActionListener
{

    /**
     * Every method returns at once without touching its arguments, so nulls are accepted here.
     */
    @Override
    public void objectAdded(IInterfaceSubComponent pInterfaceSubComponent)
    {
    }

    @Override
    public void objectRemoved(IInterfaceSubComponent pInterfaceSubComponent)
    {
    }

    @Override
    public void objectChanged(IInterfaceSubComponent pInterfaceSubComponent)
    {
    }

    @Override
    public void textChanged(IExecutableTextHolder pExecutableTextHolder, String pOldString,
            String pNewString)
    {
    }

    
    @Override
    public void objectRenamed(IInterfaceSubComponent pInterfaceSubComponent, String pOriginalName,
            String pNewName)
    {
    }

    @Override
    public void textEnabled(IExecutableTextHolder pExecutableTextHolder)
    {
    }

    /**
     * Two locationChanged overloads exist: this one reports an executable text moving between
     * execution locations, while the one further down reports a source datastore moving between
     * physical schemas; a subclass must override the signature of the event it wants.
     */
    @Override
    public void locationChanged(IExecutableTextHolder pExecutableTextHolder,
            OdiInterface.ExecutionLocation pOldExecutionLocation, OdiInterface.ExecutionLocation pNewExecutionLocation)
    {
    }

    @Override
    public void lookupAssembled(SourceDataStore pSourceDataStore, Join pJoin)
    {
    }

    @Override
    public void lookupDisassembled(SourceDataStore pSourceDataStore, Join pJoin)
    {
    }

    @Override
    public void targetDataStoreMoved(OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
    {
    }

    @Override
    public void stagingAreaMoved(OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
    {
    }

    @Override
    public void locationChanged(SourceDataStore pSourceDataStore,
            OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
    {
    }

    @Override
    public void targetDataStoreReplaced()
    {
    }



}
