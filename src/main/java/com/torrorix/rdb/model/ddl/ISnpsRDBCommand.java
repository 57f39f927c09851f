package com.torrorix.rdb.model.ddl;

/**
 * A command built by an actor for an action, to be executed on a database or written to a
 * procedure.
 */
public interface ISnpsRDBCommand
{
}
