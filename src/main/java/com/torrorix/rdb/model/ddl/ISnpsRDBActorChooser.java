package com.torrorix.rdb.model.ddl;

/**
 * Chooses the actor that builds the commands of an action type.
 */
public interface ISnpsRDBActorChooser
{
    /**
     * Takes one of the action type codes of ISnpsRDBAction.
     */
    public ISnpsRDBActor chooseActor(int pActionType) throws Exception;
}
