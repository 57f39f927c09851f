package com.torrorix.rdb.mapping;

/**
 * Thrown when the data of a relational database cannot be unloaded to a document.
 */
public class SnpsRDBUnloadException extends Exception
{
    public SnpsRDBUnloadException(String pMessage)
    {
        super(pMessage);
    }

    /**
     * The message becomes the cause's toString text, or null when the cause is null.
     */
    public SnpsRDBUnloadException(Throwable pCause)
    {
        super(pCause);
    }

    public SnpsRDBUnloadException(String pMessage, Throwable pCause)
    {
        super(pMessage, pCause);
    }
}
