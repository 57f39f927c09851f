/*
 * Sends each SAX event it receives to every wrapped handler, so several handlers can share one
 * parse. Each of the five callbacks first runs the DefaultHandler behavior and then calls the same
 * method on each wrapped handler in array order. Only these five callbacks are forwarded.
 */
package com.torrorix.license;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultHandlerDispatcher extends DefaultHandler
{
	public DefaultHandlerDispatcher(DefaultHandler[] pWrappedHandlers)
	{
		super();
		mWrappedHandlers = pWrappedHandlers;
	}

	/**
	 * Kept as passed in. A null array makes every callback fail on its length. An exception from
	 * one wrapped handler ends the loop, so the handlers after it miss that event.
	 */
	private DefaultHandler[] mWrappedHandlers;

	public void characters(char[] pCh, int pStart, int pLength)throws SAXException
	{
		super.characters(pCh, pStart, pLength);
		for (int i = 0; i < mWrappedHandlers.length; i++)
		{
			mWrappedHandlers[i].characters(pCh, pStart, pLength);
		}
	}
	
	public void endDocument() throws SAXException
	{
		super.endDocument();
		for (int i = 0; i < mWrappedHandlers.length; i++)
		{
			mWrappedHandlers[i].endDocument();
		}
	}
	
	public void endElement(String pUri, String pLocalName, String pName)
		throws SAXException
	{
		super.endElement(pUri, pLocalName, pName);
		for (int i = 0; i < mWrappedHandlers.length; i++)
		{
			mWrappedHandlers[i].endElement(pUri, pLocalName, pName);
		}
	}
	
	public void startDocument() throws SAXException
	{
		super.startDocument();
		for (int i = 0; i < mWrappedHandlers.length; i++)
		{
			mWrappedHandlers[i].startDocument();
		}
	}
	
	public void startElement(String pUri, String pLocalName, String pName, Attributes pAttributes)
		throws SAXException
	{
		super.startElement(pUri, pLocalName, pName, pAttributes);
		for (int i = 0; i < mWrappedHandlers.length; i++)
		{
			mWrappedHandlers[i].startElement(pUri, pLocalName, pName, pAttributes);
		}
	}
	
}
