package com.torrorix.rdb.model.ddl;

import com.torrorix.rdb.model.SnpsRDBModel;

/**
 * Builds the commands that carry out an action on a relational model.
 */
public interface ISnpsRDBActor
{
    /**
     * @return the commands, none if the action needs none
     */
    public ISnpsRDBCommand[] buildCommands(SnpsRDBModel pModel, ISnpsRDBAction pAction) throws Exception;
}
