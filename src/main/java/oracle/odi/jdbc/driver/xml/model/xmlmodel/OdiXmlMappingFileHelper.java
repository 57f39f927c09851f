package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.jdbc.driver.xml.model.ISnpsXmlModel2RDB;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModel2RDBColumn;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModel2RDBColumnAndOrder;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModel2RDBTable;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelAttr;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelElt;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlAmbiguousNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlMalformedQNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlNamespaceNotFoundException;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespace;
import com.torrorix.rdb.model.exceptions.SnpsRDBTableNotFoundException;
import com.torrorix.tools.core.SnpsStreamTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.ns.IOdiXmlNamespace;

import org.w3c.dom.Document;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper Class that generates an XML Mapping file for a given XML file and its
 * Model.
 */
public class OdiXmlMappingFileHelper {
	String newLine = System.getProperty("line.separator");
	String mIndentation = "  ";

	/**
	 * Write out the document according to the given XPath to table or column
	 * mapping.
	 * 
	 * @param pXmlModel
	 *            The XML File Model
	 * @param pOutputFilepath
	 *            The file path where to put the output data.
	 * @param pOutputFileEncoding
	 *            The encoding to use when writing the file.
	 * @param pXmlEncoding
	 *            The XML encoding to use when writing the file.
	 * @exception SQLException
	 *                thrown if there was a problem writing.
	 */	

	public void writeOutXPathToTableOrColName(OdiXmlModel pXmlModel, String pOutputFilepath,
	        String pOutputFileEncoding, String pXmlEncoding) throws SQLException {
		// The output must be a local file path, because the method renames, deletes and recreates
		// it; a URL target is rejected before any file is touched.
		if (SnpsStreamTools.isInputStreamURL(pOutputFilepath)) {
			throw new SQLException(ErrorMessageUtils.buildErrorMessage(
			        "com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlFile33"));
		}

		// Prepare the output file
		FileOutputStream destOS = null;
		Writer finalOutputWriter = null;
		boolean ok = false;

		// Rename existing file (to keep a backup copy while generating the
		// output file)
		File bakFile = null;
		// The backup name is the output path plus ".bak", so "map.xml" is kept as "map.xml.bak"
		// while the new file is written.
		String bakFileName = pOutputFilepath + ".bak";
		bakFile = new File(bakFileName);
		// A stale backup is removed first, because renameTo onto an existing file can fail on some
		// platforms and the original would then stay in place.
		if (bakFile.exists()) {
			if (!bakFile.delete()) {
				throw new SQLException(ErrorMessageUtils.buildErrorMessage(
				        "com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlFile35",
				        bakFileName));
			}
		}
		bakFile = null;
		File theFile = new File(pOutputFilepath);
		if (theFile.exists()) {
			// If the rename fails the method stops before anything is written, so the original
			// file is left as it was.
			if (!theFile.renameTo(new File(bakFileName))) {
				throw new SQLException(ErrorMessageUtils.buildErrorMessage(
				        "com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlFile36",
				        pOutputFilepath));
			}
		}
		theFile = null;

		// Build the mapping document and pretty print it into the
		// destination file.
		try {
			File destXml = new File(pOutputFilepath);
			// The return value is ignored; the FileOutputStream below creates or truncates the
			// file anyway.
			destXml.createNewFile();
			destOS = new FileOutputStream(destXml);
			// The writer's charset controls the bytes on disk, while pXmlEncoding only controls
			// the declared encoding. If the two differ, the file will not match its own
			// declaration.
			finalOutputWriter =  new BufferedWriter(new OutputStreamWriter(destOS,pOutputFileEncoding));
			
			OdiXmlModelElt rootElt = (OdiXmlModelElt) pXmlModel.getRootElt();
			int indentation = 0;
			StringBuilder result = new StringBuilder();
			// The whole document is first built as a string and then re-parsed and re-indented by
			// format, so a malformed fragment fails at the transform instead of being written raw.
			writeElement(pXmlModel, rootElt, indentation, result, true, pXmlEncoding);
			format(result.toString(), finalOutputWriter, pXmlEncoding);
			// The flag is set only after format has returned. Every other exit leaves it false and
			// triggers the rollback in finally.
			ok = true;
		} catch (FileNotFoundException e) {
			// TODO Handle files which could not be created or written to
		} catch (IOException ioe) {
			throw new SQLException(ErrorMessageUtils.buildErrorMessage(
			        "com.torrorix.jdbc.driver.resources.xmldrivermessages",
			        "OdiXmlMappingFileHelper.GeneralException"), ioe);
		} catch (Exception e) {
			throw new SQLException(ErrorMessageUtils.buildErrorMessage(
			        "com.torrorix.jdbc.driver.resources.xmldrivermessages",
			        "OdiXmlMappingFileHelper.GeneralException"), e);
		} finally
		{
			// close the writers
			try
			{
				// Closing the BufferedWriter flushes it and closes destOS. The second close is
				// then a no-op, and it still runs if the writer was never created.
				if (finalOutputWriter!=null)
				   finalOutputWriter.close();
				if (destOS!=null)
				   destOS.close();
			} catch (IOException ioe)
			{
				//there is not much that I can do here
			}
			// Rollback operation
			if (!ok) {
				// We couldn't write the new file, delete generated file and
				// rename .bak one
				theFile = new File(pOutputFilepath);
				// Rollback removes the partial output first, so the backup can be renamed back
				// onto the original path.
				if (theFile.exists()) {
					if (!theFile.delete()) {
						throw new SQLException(ErrorMessageUtils.buildErrorMessage(
						        "com.torrorix.jdbc.driver.resources.xmldrivermessages",
						        "SnpsXmlFile43"));
					}
				}
				theFile = null;
				bakFile = new File(bakFileName);
				if (bakFile.exists()) {
					if (!bakFile.renameTo(new File(pOutputFilepath))) {
						// TODO Handle this error
						// Very bad, we'll lose the original file.
					}
				}
				// This is thrown from finally, so it replaces any SQLException already in flight.
				// A FileNotFoundException that was swallowed above also ends here.
				throw new SQLException(ErrorMessageUtils.buildErrorMessage(
				        "com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlFile44"));
			}
		}

	}

	/**
	 * Appends the mapping markup for one element and, for table elements, recursively for its
	 * child elements. The output is indented by pIndent steps, but format rebuilds all whitespace
	 * later.
	 */
	private void writeElement(OdiXmlModel pXmlModel, OdiXmlModelElt pElt, int pIndent,
	        StringBuilder pWriter, boolean pIsRoot, String pXmlEncoding) throws SQLException,
	        IOException {
		StringBuilder indentation = new StringBuilder();
		for (int i = 0; i < pIndent; i++) {
			indentation.append(mIndentation);
		}

		StringBuilder b = new StringBuilder();
		b.append(indentation);
		String eltName = null;
		// Only the root carries the XML declaration, and it must be the very first text, so the
		// root is expected at indentation 0.
		if (pIsRoot) {
			// write out preamble for the root node
			b.append("<?xml version=\"1.0\" encoding=\"")
			        .append(
			                // if the encoding that is passed in is null
			                // then use the default encoding for the JVM
			                pXmlEncoding == null ? Charset.defaultCharset().name() : pXmlEncoding)
			        .append("\"?>").append(newLine);
		}

		// Get the element name / qname
		b.append("<");
		if (pIsRoot) {
			// The root uses its bare local name, and its namespace becomes the default namespace.
			// Because of this, getAutoPrefixedName returns unprefixed names for that URI.
			eltName = pElt.getQName().getLocalPart();
			b.append(eltName);
			// Add the default namespace definition - if there is one
			if (!"".equals(pElt.getQName().getNamespaceURI())) {
				b.append(" xmlns=\"").append(pElt.getQName().getNamespaceURI()).append("\"")
				        .append(newLine);
				b.append(indentation).append(" targetNamespace=\"")
				        .append(pElt.getQName().getNamespaceURI()).append("\"").append(newLine);
			}
			// Add the rest of the namespace definitions
			for (ISnpsXmlNamespace ns : pXmlModel.getAllNamespaces()) {
				// The root's own namespace is skipped because it is already declared as the
				// default. Only IOdiXmlNamespace instances have an auto prefix to declare.
				if (!pElt.getQName().getNamespaceURI().equals(ns.getURI())
				        && ns instanceof IOdiXmlNamespace) {
					b.append(indentation).append(" xmlns:")
					        .append(((IOdiXmlNamespace) ns).getAutoPrefix())
					        .append("=\"").append(ns.getURI()).append("\"");
					b.append(newLine);
				}
			}
			// Add own namespace definition
			b.append(indentation).append(" xmlns:").append("x2r")
			        .append("=\"").append("http://www.oracle.com/odi/xml-mapping")
			        .append("\"");
			b.append(newLine);
		} else {
			// If name resolution throws one of these model exceptions, eltName stays null. The tag
			// is then written as "<" followed directly by the attributes, and the closing tag
			// becomes "</null>".
			try {
				// Get the qname that corresponds to the uri
				eltName = getAutoPrefixedName(pXmlModel, pElt.getURI(), pElt.getLocalName());
				// Set the QName
				b.append(eltName).append(" ");

			} catch (SnpsXmlMalformedQNameException e) {
				// TODO Handle this
			} catch (SnpsXmlNamespaceNotFoundException e) {
				// TODO Handle this
			} catch (SnpsXmlAmbiguousNameException e) {
				// TODO Handle this
			} catch (SnpsXmlElementNotFoundException e) {
				// TODO Handle this
			}
		}

		ISnpsXmlModel2RDB xmlModel2RDB = pElt.getLinkedRDBElement();

		// Add the column / table name data
		String tableName = null;
		String colName = null;
		// SnpsXmlModel2RDBColumnAndOrder is checked before SnpsXmlModel2RDBColumn; the order is
		// kept as written.
		if (xmlModel2RDB instanceof SnpsXmlModel2RDBColumnAndOrder) {
			colName = ((SnpsXmlModel2RDBColumnAndOrder) xmlModel2RDB).mLinkedColumn.getColName();
		} else if (xmlModel2RDB instanceof SnpsXmlModel2RDBColumn) {
			colName = ((SnpsXmlModel2RDBColumn) xmlModel2RDB).mLinkedColumn.getColName();
		} else if (xmlModel2RDB instanceof SnpsXmlModel2RDBTable) {
			tableName = ((SnpsXmlModel2RDBTable) xmlModel2RDB).mLinkedTable.getTableName();
		}
		// An element that maps to neither a table nor a column gets columnName="null", because
		// colName stays null.
		if (tableName != null) {
			b.append(" ").append("x2r").append(":")
			        .append("tableName").append("=\"")
			        .append(tableName).append("\"").append(newLine);
		} else {
			b.append(" ").append("x2r").append(":")
			        .append("columnName").append("=\"")
			        .append(colName).append("\"");
		}
		
		// The local buffer is appended only here, so everything before this point becomes the
		// opening tag's text.
		pWriter.append(b);
		b = null;

		// We only want to print out the contents of XML elements which are
		// tables. Elements which map to "PCDATA" for tables are included
		// as attributes of their parents (tables).
		if (tableName != null) {
			// Process all the attributes
			for (SnpsXmlModelAttr attribute : pElt.getAttrs()) {
				// Check if the attribute is an XML attribute type and it's not
				// the element's PCDATA
				if (attribute instanceof OdiXmlModelAttr && !pElt.getPCDataName().equals(attribute.getQName())) {
					// attributes are indented one level deeper than the element
					writeAttribute(pXmlModel, (OdiXmlModelAttr) attribute, pIndent + 1, pWriter,
					        tableName);
				}
			}
			// Close the definition tag to allow children to include text
			pWriter.append(indentation).append(">");

			// Only table elements recurse, so column elements are always written as empty leaf
			// elements.
			for (SnpsXmlModelElt childElt : pElt.getReferencedElements()) {
				writeElement(pXmlModel, (OdiXmlModelElt) childElt, pIndent + 1, pWriter, false, pXmlEncoding);
			}
		} else {
			// Close the definition tag to allow children to include text
			pWriter.append(indentation).append(">");
		}

		// Close the current definition
		pWriter.append(indentation).append("</").append(eltName).append(">");
	}

	/**
	 * Writes one attribute as prefixedName="columnName" inside the parent table's open tag. The
	 * column is resolved against pParentEltTableName, because the same attribute can map to
	 * different columns per table.
	 */
	private void writeAttribute(OdiXmlModel pXmlModel, OdiXmlModelAttr pAttr, int pIndent,
	        StringBuilder pWriter, String pParentEltTableName) throws IOException, SQLException {

		StringBuilder b = new StringBuilder();
		for (int i = 0; i < pIndent; i++) {
			b.append(mIndentation);
		}
		try {
			// Set the QName
			b.append(getAutoPrefixedName(pXmlModel, pAttr.getURI(), pAttr.getLocalName()));
		} catch (SnpsXmlMalformedQNameException e) {
			// TODO Handle this
		} catch (SnpsXmlNamespaceNotFoundException e) {
			// TODO Handle this
		} catch (SnpsXmlAmbiguousNameException e) {
			// TODO Handle this
		} catch (SnpsXmlElementNotFoundException e) {
			// TODO Handle this
		}

		try {
			// Add the column name
			SnpsXmlModel2RDBColumn column = (SnpsXmlModel2RDBColumn) pAttr
			        .getLinkedRDBElement(pParentEltTableName);
			// The cast assumes an attribute always links to a plain column mapping. Any other link
			// type raises ClassCastException, which writeOutXPathToTableOrColName turns into a
			// SQLException and a rollback.
			b.append("=\"").append(column.mLinkedColumn.getColName()).append("\"");
		} catch (SnpsRDBTableNotFoundException e) {
			// TODO Handle this
		}
		b.append(newLine);
		pWriter.append(b);
	}

	private String getAutoPrefixedName(OdiXmlModel pXmlModel, String pURI, String pLocalName)
	        throws SQLException, SnpsXmlMalformedQNameException,
	        SnpsXmlNamespaceNotFoundException, SnpsXmlAmbiguousNameException,
	        SnpsXmlElementNotFoundException {
		// Names in the root element's namespace stay unprefixed to match the default xmlns
		// declared on the root. Any other URI takes its namespace's auto prefix, for example
		// "p1:item".
		if (!pXmlModel.getRootElt().getURI().equals(pURI)) {
			try {
				ISnpsXmlNamespace ns = pXmlModel.getNamespaceByURI(pURI);
				if (ns instanceof IOdiXmlNamespace) {
					return ((IOdiXmlNamespace) ns).getAutoPrefix() + ":" + pLocalName;
				} else {
					// A namespace without an auto prefix cannot be written as a qualified name, so
					// this is reported as an SQLException naming the URI and local name.
					throw new SQLException(ErrorMessageUtils.buildErrorMessage(
					        "com.torrorix.jdbc.driver.resources.xmldrivermessages",
					        "OdiXmlMappingFileHelper.IllegalNamespaceURIType", pURI, pLocalName));
				}

			} catch (SnpsXmlNamespaceNotFoundException sxnnfe) {
				throw new SQLException(ErrorMessageUtils.buildErrorMessage(
				        "com.torrorix.jdbc.driver.resources.xmldrivermessages",
				        "OdiXmlMappingFileHelper.UnableToFindNamespaceURI", pURI, pLocalName));
			}
		} else {
			return pLocalName;
		}
	}

	private void prettyPrintXml(String input, Writer pWriter) throws IllegalAccessException,
	        InstantiationException, ClassNotFoundException {
		DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
		DOMImplementationLS impl = (DOMImplementationLS) registry.getDOMImplementation("LS");
		LSSerializer writer = impl.createLSSerializer();
		writer.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE);
		LSOutput output = impl.createLSOutput();
		output.setCharacterStream(pWriter);
		writer.write(parseXmlFile(input), output);
	}

	// parse an xml file into a DOM and return it
	private Document parseXmlFile(String in) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(in));
			return db.parse(is);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void format(String xmlString, Writer pWriter, String pXmlEncoding )
	        throws TransformerConfigurationException, TransformerException {
		// The placeholder in the stylesheet is replaced by the declared encoding, defaulting to
		// UTF-8. Note that the root preamble defaults to the JVM charset instead, so with a null
		// encoding the two defaults can differ.
		Source stylesheetSource = new StreamSource(new StringReader(prettyPrintHelper.toString().replace(XML_ENCODING_PATTERN, pXmlEncoding==null?"UTF-8":pXmlEncoding)));
		Source xmlSource =  new StreamSource(new StringReader(xmlString));
		StreamResult result = new StreamResult(pWriter);

		TransformerFactory tf = TransformerFactory.newInstance();
		Templates templates = tf.newTemplates(stylesheetSource);
		Transformer transformer = templates.newTransformer();
		transformer.transform(xmlSource, result);
	}
	
	/**
	 * A marker that must not occur elsewhere in the stylesheet text, since replace substitutes
	 * every occurrence.
	 */
	private static String XML_ENCODING_PATTERN="@-#XML_ENCODING@-#";

	// Stylesheet that re-indents the XML and drops whitespace-only text
	// nodes.
	private StringBuilder prettyPrintHelper = new StringBuilder(
	        "<xsl:stylesheet version=\"1.0\"").append(
	        " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">").append(
	        "<xsl:output method=\"xml\"").append(
	        " encoding=\"").append(XML_ENCODING_PATTERN).append("\"").append(
	        "/>")
	        .append("<xsl:param name=\"indent-increment\" select=\"'   '\" />").append(
	                "<xsl:template match=\"*\">").append(
	                "<xsl:param name=\"indent\" select=\"'&#xA;'\"/>").append(
	                "<xsl:value-of select=\"$indent\"/>").append("<xsl:copy>").append(
	                "<xsl:copy-of select=\"@*\" />").append("<xsl:apply-templates>").append(
	                "<xsl:with-param name=\"indent\"").append(
	                " select=\"concat($indent, $indent-increment)\"/>").append("</xsl:apply-templates>").append(
	                "<xsl:if test=\"*\">").append("<xsl:value-of select=\"$indent\"/>").append(
	                "</xsl:if>").append("</xsl:copy>").append("</xsl:template>").append(
	                "<xsl:template match=\"comment()|processing-instruction()\">").append(
	                "<xsl:copy />").append("</xsl:template>").append(
	                "<xsl:template match=\"text()[normalize-space(.)='']\"/>").append(
	                "</xsl:stylesheet>");

}
