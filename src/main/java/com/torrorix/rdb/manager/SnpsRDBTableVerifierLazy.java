/*
 * A verifier whose verifyTable does nothing and throws nothing, so SnpsRDBStructCreator can skip
 * the metadata check after each create.
 */
package com.torrorix.rdb.manager;

import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBTable;

import java.sql.Connection;

/**
 * A table verifier that verifies nothing.
 */
public class SnpsRDBTableVerifierLazy extends SnpsRDBTableVerifier
{
    public SnpsRDBTableVerifierLazy()
    {
    }

    @Override
    public void verifyTable(Connection pConnection, SnpsRDBModel pModel, SnpsRDBTable pTable)
    {
    }
}
