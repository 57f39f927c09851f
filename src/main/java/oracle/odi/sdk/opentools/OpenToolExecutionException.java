/*
 * Signals a failure while an open tool runs. Each constructor passes its message and/or cause
 * straight to the superclass.
 */
package oracle.odi.sdk.opentools;

import com.torrorix.tools.core.exception.SnpsAbstractException;

/**
 * OpenToolExecutionException.java
 * Exception specific to open tool execution
 */
public class OpenToolExecutionException extends SnpsAbstractException
{

	/**
	 * This form passes no message or cause to the superclass.
	 */
	public OpenToolExecutionException()
	{}

	@SuppressWarnings("all")
	public OpenToolExecutionException(String pMessage,Throwable pCause)
	{
		super(pMessage,pCause);
	}

	@SuppressWarnings("all") 
	public OpenToolExecutionException(String pMessage)
	{
		super(pMessage);
	}
	
    @SuppressWarnings("all") 
	public OpenToolExecutionException(Throwable pCause)
	{
		super(pCause);
	}
}
