package com.torrorix.license;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class allows to parse the license file and extracts the type of the key and the template name
 */
public class LicenseInfoReader extends DefaultHandler
{
	/**
	 * Exception that is thrown in case of problem during the parsing.
	 */
	public static class FileParsingException extends Exception
	{
		public FileParsingException(Exception pSource)
		{
			// Keeps only the class name and message of the cause in the text. The cause itself is
			// not chained.
			super("Could not parse file because exception " + pSource.getClass().getName() + " occurred saying " + pSource.getMessage());
		}
	
		public FileParsingException(String pString)
		{
			super(pString);
		}
	}

	/**
	 * Exception that is thrown when the root is found, in order to stop properly the parsing.
	 * Since we only want the first tag.
	 */
	public static class RootFoundException extends SAXException
	{
		public RootFoundException()
		{
			// Thrown on purpose to stop SAX once the wanted element has been read.
			super("File has been parsed.");
		}
	}

	/**
	 * Method that parses the file and extract the Key Type as well as the template name.
	 * @param pFileName Name of the license file.
	 * @throws FileParsingException In case of error.
	 */
	public static LicenseInfoReader parseFile(String pFileName)
		throws FileParsingException
	{
		try
		{
			InputStream is;
			is = new FileInputStream(pFileName);
			try
			{
				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

				// Namespace processing is on, so startElement gets a filled local name for the
				// root test.
				saxParserFactory.setValidating(false);

				saxParserFactory.setFeature("http://xml.org/sax/features/namespaces", true);

				saxParserFactory.setFeature("http://xml.org/sax/features/namespace-prefixes", false);

				// Do not resolve external entities
				saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);

				saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				SAXParser saxParser;

				saxParser = saxParserFactory.newSAXParser();

				XMLReader xmlReader;

				xmlReader = saxParser.getXMLReader();

				// With stop-when-done set, a successful parse always ends through
				// RootFoundException.
				LicenseInfoReader licenseInfoReader = new LicenseInfoReader(true);

				xmlReader.setContentHandler(licenseInfoReader);

				try
				{

					// RootFoundException must be caught here, before the broader SAXException
					// handler below would wrap it as a failure.
					xmlReader.parse(new InputSource(is));
				}

				catch (RootFoundException e)
				{
					// Parsing was stopped on the root element

					return licenseInfoReader;
				}

				// Exited the try block in a normal way,

				throw new FileParsingException("No root found in the file");
			}

			finally
			{
				// The stream is closed on every path, including the early return.
				is.close();
			}

		}

		// Handling of every exception that is not a RootFoundException

		catch (FileNotFoundException e)
		{
			throw new FileParsingException(e);
		}
		catch (SAXNotRecognizedException e)
		{
			throw new FileParsingException(e);
		}
		catch (SAXNotSupportedException e)
		{
			throw new FileParsingException(e);
		}
		catch (ParserConfigurationException e)
		{
			throw new FileParsingException(e);
		}
		catch (SAXException e)
		{
			throw new FileParsingException(e);
		}
		catch (IOException e)
		{
			throw new FileParsingException(e);
		}
	}

	private String mTemplateName;

	private String mKeyType;

	private boolean mDone = false;

	private boolean mStopWhenDone;

	public LicenseInfoReader(boolean pStopWhenDone)
	{
		super();
		mStopWhenDone = pStopWhenDone;

	}

	public void startElement(String pUri, String pLocalName, String pName, Attributes pAttributes)
		throws SAXException
	{
		super.startElement(pUri, pLocalName, pName, pAttributes);
		// Only the first element with this local name is read; later ones are ignored until
		// clear().
		if (!mDone && pLocalName.equals("SnpsLicenseManager"))
		{
			// Missing attributes leave the fields null.
			mKeyType = pAttributes.getValue("keytype");
			mTemplateName = pAttributes.getValue("template");
			mDone = true;
			if (mStopWhenDone)
			{
				throw new RootFoundException();
			}
		}
	}

	/**
	 * Resets the reader so the same instance can find the element again.
	 */
	public void clear()
	{
		mTemplateName = null;
		mKeyType = null;
		mDone = false;
	}

	/**
	 * @return Returns the keyType.
	 */
	public String getKeyType()
	{
		return mKeyType;
	}

	/**
	 * @return Returns the templateName.
	 */
	public String getTemplateName()
	{
		return mTemplateName;
	}
}
