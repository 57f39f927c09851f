package oracle.odi.core.utils;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpRestOperation;
import com.torrorix.security.DwgSecurityManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.core.resources.Messages;
import oracle.odi.domain.topology.OdiBICSPhysicalSchema;
import oracle.odi.domain.util.Assert;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Describes XML reader for BICS target operations.
 */

public class OdiBICSUtils
{

	private BICSOperationParser mHandler;
	private SAXParser mParser;
	private InputStream mDatasetInputStream;
	private InputStream mTableInputStream;
	private List<OdiBICSOperation> mTableOperationList = null;
	private List<OdiBICSOperation> mDatasetOperationList = null;

	/**
	 * Creates a BICS XML reader object.
	 */
	public OdiBICSUtils()
	{
		// One parser is shared by every parse this instance does, so an instance should not be
		// used from several threads at once.
		SAXParserFactory parserFactor = SAXParserFactory.newInstance();
		try
		{
			// Do not resolve external entities or DTDs.
			parserFactor.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactor.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactor.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			mParser = parserFactor.newSAXParser();
		} catch (ParserConfigurationException | SAXException e)
		{
			throw new BICSException(e);
		}

		// Both resources are opened eagerly, so a missing file makes construction fail instead of
		// the first call to getOperations.
		createBicsTableOperationReader("/oracle/odi/core/utils/BICSTableOperations.xml");
		createBicsDatasetOperationReader("/oracle/odi/core/utils/BICSDatasetOperations.xml");
	}

	/**
	 * Returns a list of operations based on the targetType value.
	 * It can be operations for Dataset or Table target.
	 * 
	 * @param pTargetType
	 *            Filter based on this target type.
	 * @return Collection of BICS operations.
	 * @throws BICSException
	 *             failed to build the BICS operation list.
	 */
	public List<OdiBICSOperation> getOperations(OdiBICSPhysicalSchema.TargetType pTargetType)
	{
		Assert.notNull(pTargetType, "targetType");

		if (OdiBICSPhysicalSchema.TargetType.TABLE == pTargetType)
		{
			if (mTableOperationList == null)
			{
				mHandler = new BICSOperationParser();

				try
				{
					// Each stream can be read only once; the list is cached, so the parse runs
					// only the first time, and a failed parse cannot be tried again on a spent
					// stream.
					mParser.parse(new InputSource(mTableInputStream), mHandler);
				} catch (SAXException | IOException e)
				{
					throw new BICSException(e);
				}
				mTableOperationList = mHandler.getOdiBICSOperations();
			}

			return mTableOperationList;
		} else if (OdiBICSPhysicalSchema.TargetType.DATASET == pTargetType)
		{
			if (mDatasetOperationList == null)
			{
				mHandler = new BICSOperationParser();

				try
				{
					mParser.parse(new InputSource(mDatasetInputStream), mHandler);
				} catch (SAXException | IOException e)
				{
					throw new BICSException(e);
				}
				mDatasetOperationList = mHandler.getOdiBICSOperations();
			}

			return mDatasetOperationList;
		}

		// Reached only for a target type other than TABLE or DATASET.
		throw new BICSException(Messages.ERROR_BICS_TARGET_TYPE_INVALID);
	}

	public Vector<SnpRestOperation> getSnpRestOperations(OdiBICSPhysicalSchema.TargetType pTargetType,
			DwgConnectConnection pRepoConnection, DwgConnectConnection pSecurityConnection,
			DwgSecurityManager pSecurityToken)
	{
		List<OdiBICSOperation> bicsOperations = getOperations(pTargetType);
		Vector<SnpRestOperation> result = new Vector<SnpRestOperation>();

		// Returns an empty, non-null vector when there are no operations.
		if (bicsOperations == null || bicsOperations.isEmpty())
		{
			return result;
		}

		for (OdiBICSOperation operation : bicsOperations)
		{
			// Each REST operation shares the caller's connections and security token rather than
			// getting its own copies.
			SnpRestOperation restOp = new SnpRestOperation(pSecurityToken);
			restOp.setRepositoryConnection(pRepoConnection);
			restOp.setSecurityConnection(pSecurityConnection);
			restOp.setName(operation.getName());
			restOp.setMethod(operation.getMethod());
			restOp.setResourceUri(operation.getUri());
			result.addElement(restOp);
		}

		return result;
	}

	/**
	 * Creates a BICS table operation reader.
	 *
	 * @param pBICSTableOperationFilePath
	 *            Location of the BICS table operations XML file.
	 * @throws BICSException
	 *             Could not create reader, input stream is null.
	 */
	public void createBicsTableOperationReader(String pBICSTableOperationFilePath)
	{
		Assert.notNull(pBICSTableOperationFilePath, "pBICSTableOperationFilePath");
		// Replaces any stream opened earlier without closing it; calling this after a table parse
		// has no effect, since the list is already cached.
		mTableInputStream = OdiBICSUtils.class.getResourceAsStream(pBICSTableOperationFilePath);
		if (mTableInputStream == null)
		{
			throw new BICSException(Messages.ERROR_BICS_TABLE_INPUT_STREAM_NOT_OBTAINED);
		}
	}

	/**
	 * Creates a BICS dataset operation reader.
	 *
	 * @param pBicsDatasetOperationFilePath
	 *            Location of the BICS dataset operations XML file.
	 * @throws BICSException
	 *             Could not create reader, input stream is null.
	 */
	public void createBicsDatasetOperationReader(String pBicsDatasetOperationFilePath)
	{
		Assert.notNull(pBicsDatasetOperationFilePath, "pBicsDatasetOperationFilePath");
		// Same rules as the table reader: a missing resource throws, and the stream is parsed at
		// most once.
		mDatasetInputStream = OdiBICSUtils.class.getResourceAsStream(pBicsDatasetOperationFilePath);
		if (mDatasetInputStream == null)
		{
			throw new BICSException(Messages.ERROR_BICS_DATASET_INPUT_STREAM_NOT_OBTAINED);
		}
	}

	public class BICSOperationParser extends DefaultHandler
	{

		private List<OdiBICSOperation> mOdiBICSOperations;
		private OdiBICSOperation mOdiBICSOperation = null;
		private String mText = null;

		public BICSOperationParser()
		{
			mOdiBICSOperations = new ArrayList<OdiBICSOperation>();
		}

		@Override
		public void startElement(String pUri, String pLocalName, String pName, Attributes pAttributes)
				throws SAXException
		{
			mText = "";
			switch (pName)
			{
			case "Operation":
				mOdiBICSOperation = new OdiBICSOperation();
				break;
			default:
				break;
			}
		}

		@Override
		public void endElement(String pUri, String pLocalName, String pName) throws SAXException
		{
			mText = mText.trim();
			switch (pName)
			{
			case "Operation":
				// An Operation with no Name, Method or Uri keeps those fields null.
				mOdiBICSOperations.add(mOdiBICSOperation);
				break;
			case "Name":
				// Name, Method or Uri outside an Operation would throw a NullPointerException,
				// because no operation is current.
				mOdiBICSOperation.setName(mText);
				break;
			case "Method":
				mOdiBICSOperation.setMethod(mText);
				break;
			case "Uri":
				mOdiBICSOperation.setUri(mText);
				break;
			default:
				break;
			}
		}

		@Override
		public void characters(char[] pCh, int pStart, int pLength) throws SAXException
		{
			// Text chunks are appended, since SAX may split text across several calls; the
			// whole text is trimmed when the element ends.
			mText = mText + String.copyValueOf(pCh, pStart, pLength);
		}

		public List<OdiBICSOperation> getOdiBICSOperations()
		{
			return this.mOdiBICSOperations;
		}

	}
}
