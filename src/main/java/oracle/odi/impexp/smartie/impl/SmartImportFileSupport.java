/*
 * Classifies a file given to smart import by reading only the start of its XML with SAX. Each
 * public check resets the shared result flags, validates the path with checkFile, then runs a
 * parse. The parse's handler sets those flags and stops early by throwing a SAXException carrying
 * "ENDPARSING". The internal method treats that message as a normal stop and reads the flags
 * afterwards. Because all callers share one instance and its fields, each check must run to
 * completion before the next starts. Zip detection and unzipping are delegated to
 * ImportFileSupport.
 */
package oracle.odi.impexp.smartie.impl;

import com.torrorix.dwg.ImportFileSupport;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.impexp.smartie.OdiSmartImportException;
import oracle.odi.internal.util.ErrorMessageUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Used internally to determine whether the file passed into Smart Import
 * is a response file, smart export file or zip file.
 */
public class SmartImportFileSupport 
{
  /**
   * Bundle from which ErrorMessageUtils builds every localized error message thrown here.
   */
  private static final String CORE_MESSAGES_BUNDLE_NAME = "oracle/odi/core/resources/messages";

  /**
   * Set only by the Admin handler and never cleared there, so isSmartExportFile and
   * isExportFileWithParents reset it before parsing.
   */
  private boolean _isSmartExportFile = false;
  /**
   * Set when the ODISmartImportResponses element is seen; if it is still false after parsing, the
   * response check throws instead of returning.
   */
  private boolean _isResponseFile = false;
  /**
   * Becomes true only when the response file's ExportFileName and the given export file have the
   * same final name component.
   */
  private boolean _isResponseForSmartExportFile = false;
  
  /**
   * Set only by IsExportWithParents="true", which also sets _isSmartExportFile, so a file exported
   * with parents also counts as a smart export file.
   */
  private boolean _isExportFileWithParents = false;

  /*
   * Instances are obtained through getInstance()
   */
  protected SmartImportFileSupport()
  {
      super();
  }
  
  /**
   * Export file path stored by isResponseFileForSmartExportFile before parsing, because the
   * internal method compares against it afterwards.
   */
  private String _fileExportFileName = null;
  /**
   * ExportFileName attribute of the response file's FileInfo element; stays null when that element
   * or attribute is absent, which makes the response check return false.
   */
  private String _responseFileExportFileName = null;

  private static SmartImportFileSupport singleton  = null;

  public static SmartImportFileSupport getInstance()
  {
    // Created lazily on the first call; later calls get the same object and therefore share its
    // flags.
    if (singleton == null)
      singleton = new SmartImportFileSupport();

    return singleton;
  }

  public boolean isZipFile(String fName) 
    throws IOException 
  {
    return ImportFileSupport.getInstance().isZipFile(fName);
  }

  public File getUnzippedFile(String pZipFileName) 
    throws IOException
  {
     return ImportFileSupport.getInstance().getUnzippedFile(pZipFileName);
  }

  /*
   * Turns off external entity and external DTD resolution where the parser supports it
   */
  private static void disableExternalEntities(SAXParserFactory saxParserFactory)
  {
    // Each pair is a SAX feature identifier and the value to set; Boolean.parseBoolean turns
    // "false" into false.
    String[][] features = {
      { "http://xml.org/sax/features/external-general-entities", "false" },
      { "http://xml.org/sax/features/external-parameter-entities", "false" },
      { "http://apache.org/xml/features/nonvalidating/load-external-dtd", "false" }
    };
    for (String[] feature : features)
    {
      try
      {
        // A parser that rejects one feature only skips that feature; the loop still tries the rest
        // and parsing continues with that parser's defaults.
        saxParserFactory.setFeature(feature[0], Boolean.parseBoolean(feature[1]));
      }
      catch (ParserConfigurationException | SAXNotRecognizedException | SAXNotSupportedException e) {}
    }
  }
  
  /*
   * fileType describe the fName file type, values are "export", "response"
   */
  private File checkFile(String fName, String fileType)
    throws OdiSmartImportException
  {

    // Returns the File only when fName is non-empty and names an existing non-directory; otherwise
    // throws, using the response-file message keys when fileType is "response" and the export-file
    // keys for any other value.
    File aFileObj;

    // Null and empty names both fail here, before any File is built, and the message gets no
    // argument.
    if ((fName == null) || (fName.length() == 0))
    {
      String[] strs = new String[1];
      strs[0] = "<NULL>";
      if (fileType.equals("response"))
      {
        String errorMessage =
          ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME,
                                              Locale.getDefault(),
                                              "SmartImportFileSupport.smartImportResponseFileNameNull",
                                              null);
        throw new OdiSmartImportException(errorMessage);
      }
      else 
      {
        String errorMessage =
          ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME,
                                              Locale.getDefault(),
                                              "SmartImportFileSupport.smartImportFileNameNull",
                                              null);
        throw new OdiSmartImportException(errorMessage);
      }
    }

    aFileObj = new File(fName);

    // A missing path and an existing directory both land here; for example, an existing "/tmp"
    // directory produces the not-found message with "/tmp" as its argument.
    if (!(aFileObj.exists()) || (aFileObj.exists() && aFileObj.isDirectory()))
    {
       String[] strs = new String[1];
       strs[0] = fName;
       if (fileType.equals("response"))
       {
         String errorMessage =
           ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME,
                                               Locale.getDefault(),
                                               "SmartImportFileSupport.smartImportResponseFileNotFound",
                                               fName);
         throw new OdiSmartImportException(errorMessage);
       }
       else 
       {
         
         String errorMessage =
           ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME,
                                               Locale.getDefault(),
                                               "SmartImportFileSupport.smartImportFileNotFound",
                                               fName);
         throw new OdiSmartImportException(errorMessage);
       }
    }

    return aFileObj;
  }

  /*
   * private SAX Parser Classes for isSmartExportFile
   */
  private class SmartExportFileAdminParser
    extends DefaultHandler
  {
    /**
     * Element names are compared with the raw qualified name in startElement, while attribute
     * names are compared by local name in processAdmin.
     */
    private static final String ADMIN_TAG                      = "Admin";
    private static final String ISSMARTEXPORTFILE_TAG          = "IsSmartExportFile"; 
    private static final String ISEXPORTFILEWITHPARENTS_TAG    = "IsExportWithParents"; 

    protected SmartExportFileAdminParser()
    {
      super();
    }

    private void processAdmin(String pname, Attributes pattr)
      throws SAXException
    {
      // Both start null, so an Admin element lacking these attributes leaves the flags as the
      // public method reset them.
      String IsSmartExportFile = null;
      String IsExportWithParents = null;

      // The loop goes through every attribute, so both of them are
      // read from an Admin element.
      for(int i=0;i<pattr.getLength();i++)
      {
        if (pattr.getLocalName(i).equals(ISSMARTEXPORTFILE_TAG))
        {
          IsSmartExportFile = pattr.getValue(i);
          continue;
        }
        if (pattr.getLocalName(i).equals(ISEXPORTFILEWITHPARENTS_TAG))
        {
          IsExportWithParents = pattr.getValue(i);
          continue;
        }
      }

      // Only the exact string "true" sets a flag; "TRUE" or "yes" leave it false.
      if (IsSmartExportFile != null)
        if (IsSmartExportFile.equals("true"))
           _isSmartExportFile = true;

      if (IsExportWithParents != null)
        if (IsExportWithParents.equals("true"))
        {
          _isExportFileWithParents = true;
          _isSmartExportFile = true;
        }
    }

    private void endParsing()
      throws SAXException
    {
        // Aborts the parse once the answer is known; callers compare the message with "ENDPARSING"
        // to tell this stop from a real parse error.
        throw new SAXException("ENDPARSING");
    }

    @Override
    public final void startDocument()
      throws SAXException
    {
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String rawName, Attributes atts) throws SAXException
    {
        // After Admin is read the parse stops, so later elements never reach this handler.
        if (rawName.equals(ADMIN_TAG)) 
        {
          processAdmin(rawName, atts);
          endParsing();
        }  
        // Because endParsing throws, this test only runs for non-Admin elements; if neither
        // element ever appears, the whole document is parsed and the flags keep their reset
        // values.
        if (rawName.equals("Object")) // we will hit the object tag without encounter the admin, parsing not necessary
        {
          endParsing();
        }
    }

    @Override
    public final void endDocument()
      throws SAXException
    {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
      throws SAXException
    {
    }
  }

  /*
   * internalIsSmartExportFile
   */
  private boolean internalIsSmartExportFile(String fName, boolean isCheckExportFileWithParents)
    throws OdiSmartImportException
  {
    try 
    {
      SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
      saxParserFactory.setValidating(false);
      saxParserFactory.setNamespaceAware(true); // the handlers read attributes by local name
      // Secure processing lets the parser apply its processing limits.
      saxParserFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      disableExternalEntities(saxParserFactory);
      SAXParser saxParser = saxParserFactory.newSAXParser();

      XMLReader xmlReader = saxParser.getXMLReader();
      // A fresh handler per call writes its results into this instance's flags, not into the
      // handler.
      xmlReader.setContentHandler(new SmartExportFileAdminParser());
      // A plain DefaultHandler ignores warnings and recoverable errors, and its fatalError
      // rethrows, so malformed XML arrives in the SAXException catch below.
      xmlReader.setErrorHandler(new DefaultHandler());

      // The path becomes a file URL, and that URL is passed to InputSource as a system id.
      URL fileUrl = new File(fName).toURI().toURL();

      xmlReader.parse(new InputSource(fileUrl.toString()));

      xmlReader = null;
      saxParserFactory = null;
    }
    catch (ParserConfigurationException e) {}
    catch (SAXNotRecognizedException e) {}
    catch (SAXNotSupportedException e) {}
    catch (IOException e)  {} 
    catch (SAXException e) 
    {
      // Any SAXException other than the sentinel, such as malformed XML, returns false whatever
      // the flags say; configuration and I/O exceptions fall through and return the flags as they
      // stand.
      if (e.getMessage() == null) 
      {
        e.printStackTrace();
        return false;
      }
      if (!(e.getMessage().equals("ENDPARSING")))
      {
        e.printStackTrace();
        return false;
      }
    }
    // Tell users if current file is smart export file or not.
    if (isCheckExportFileWithParents)
    {
      // With parents requested, only IsExportWithParents decides; otherwise either attribute being
      // "true" makes this true.
      return _isExportFileWithParents;
    }
    else
    {
      return _isSmartExportFile;
    }
  }

  public boolean isSmartExportFile(String fName)
    throws OdiSmartImportException
  {
    // reset flag
    _isSmartExportFile = false;
    // Both flags are reset because the Admin handler only ever sets them.
    _isExportFileWithParents = false;
    
    // Throws for a bad path before any parsing; the returned File is unused and the parse reopens
    // fName itself.
    checkFile(fName, "export");

    return internalIsSmartExportFile(fName, false);
  }
  
  public boolean isExportFileWithParents(String fName)
    throws OdiSmartImportException
  {
    // reset flag
    _isSmartExportFile = false;
    _isExportFileWithParents = false;

    // Same path validation as isSmartExportFile, with the export-file message keys.
    checkFile(fName, "export");

    return internalIsSmartExportFile(fName, true);
  }


  /*
   * private SAX Parser Classes for internalIsResponseFileForSmartExportFile
   */
  private class ResponseFileFileInfoParser
    extends DefaultHandler
  {
    /**
     * The root tag only marks the file as a response file without stopping; EXPORTFILENAME_TAG is
     * matched as an attribute name, not an element.
     */
    private static final String ODISMARTIMPORTRESPONSES_TAG    = "ODISmartImportResponses"; 
    private static final String FILEINFO_TAG                   = "FileInfo"; 
    private static final String EXPORTFILENAME_TAG             = "ExportFileName"; 
    private static final String ACTIONOVERRIDE_TAG             = "ActionOverride"; 
    private static final String FIELDOVERRIDE_TAG              = "FieldOverride"; 

    protected ResponseFileFileInfoParser()
    {
      super();
    }

    private void processFileInfo(String pname, Attributes pattr)
      throws SAXException
    {
      // The first ExportFileName attribute wins through the break.
      for(int i=0;i<pattr.getLength();i++)
      {
        if (pattr.getLocalName(i).equals(EXPORTFILENAME_TAG))
        {
          _responseFileExportFileName = pattr.getValue(i);
          break;
        }
      }
    }

    private void endParsing()
      throws SAXException
    {
        throw new SAXException("ENDPARSING");
    }

    @Override
    public final void startDocument()
      throws SAXException
    {
    }

    @Override
    public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) 
      throws SAXException
    {
        // Parsing continues past the root so FileInfo can still supply the export name.
        if (rawName.equals(ODISMARTIMPORTRESPONSES_TAG))  // Okay if we're here, this is a response file, just in case we don't have ExportFileName Tag
        {
          _isResponseFile = true;
        }  
        else if (rawName.equals(FILEINFO_TAG)) 
        {
          processFileInfo(rawName, atts);
          endParsing(); 
        } 
        else if (rawName.equals(ACTIONOVERRIDE_TAG) || rawName.equals(FIELDOVERRIDE_TAG))  // We'll never hit FileInfo
        {
          // An override element reached first means no FileInfo precedes it, so the parse stops
          // with the export name still null.
          endParsing(); 
        }
    }

    @Override
    public final void endDocument()
      throws SAXException
    {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
      throws SAXException
    {
    }
  }

  /*
  * internalIsResponseFileForSmartExportFile
  */
  private boolean internalIsResponseFileForSmartExportFile(String responseFileName)
    throws OdiSmartImportException
  {
    try 
    {
      SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
      saxParserFactory.setValidating(false);
      saxParserFactory.setNamespaceAware(true); // the handlers read attributes by local name
      saxParserFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      disableExternalEntities(saxParserFactory);
      SAXParser saxParser = saxParserFactory.newSAXParser();

      XMLReader xmlReader = saxParser.getXMLReader();
      xmlReader.setContentHandler(new ResponseFileFileInfoParser());
      xmlReader.setErrorHandler(new DefaultHandler());

      URL fileUrl = new File(responseFileName).toURI().toURL();

      xmlReader.parse(new InputSource(fileUrl.toString()));

      xmlReader = null;
      saxParserFactory = null;
    }
    catch (ParserConfigurationException e) {}
    catch (SAXNotRecognizedException e) {}
    catch (SAXNotSupportedException e) {}
    catch (IOException e)  {} 
    catch (SAXException e)
    {
      // Unlike the export check, a real parse error here becomes an OdiSmartImportException
      // wrapping the cause rather than a false result.
      if (e.getMessage() == null) 
      {
        e.printStackTrace();
        String errorMessage =
          ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME,
                                            Locale.getDefault(),
                                            "SmartImportFileSupport.smartImportIsNotResponseFile",
                                            responseFileName);
        throw new OdiSmartImportException(errorMessage, e);
      }
      if (!(e.getMessage().equals("ENDPARSING")))
      {
        e.printStackTrace();
        String errorMessage =
          ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME,
                                            Locale.getDefault(),
                                            "SmartImportFileSupport.smartImportIsNotResponseFile",
                                            responseFileName);
        throw new OdiSmartImportException(errorMessage, e);
      }
    }
    // A file without the response root, such as an export file passed by mistake, throws here
    // rather than returning false.
    if (!_isResponseFile)
    {
      String errorMessage =
        ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME,
                                          Locale.getDefault(),
                                          "SmartImportFileSupport.smartImportIsNotResponseFile",
                                          responseFileName);
      throw new OdiSmartImportException(errorMessage);
    }
    if (_isResponseFile)
    {
     if (_responseFileExportFileName != null)
     {
      // Only final path components are compared, so the two files may sit in different
      // directories.
      File expFile = new File(_fileExportFileName);
      String expFileName = expFile.getName();

      File  respFileExpFile = new File(_responseFileExportFileName);
      String respFileName = respFileExpFile.getName();

      // Example: ExportFileName "dir/Exp1.zip" gives "Exp1.zip", which becomes "Exp1.xml" and
      // matches an export file "/tmp/Exp1.xml".
      if (respFileName.endsWith(".zip"))
      {
        respFileName = respFileName.replace(".zip",".xml");
      }
      // Comparison is case-sensitive, so "exp1.xml" does not match "Exp1.xml".
      if  (respFileName.equals(expFileName))
      {
       _isResponseForSmartExportFile = true;
      }
     } 
    }
    return _isResponseForSmartExportFile;
  }

  public boolean isResponseFileForSmartExportFile(String responseFileName, String smartExportFileName)
    throws OdiSmartImportException
  {
    // reset flag
    _isResponseFile = false;
    _isResponseForSmartExportFile = false;
    // Cleared so an ExportFileName read by an earlier call cannot produce a match for this
    // response file.
    _responseFileExportFileName = null;
  
    // The response file is checked first, so when both paths are bad the response-file message is
    // the one thrown.
    checkFile(responseFileName, "response");
    checkFile(smartExportFileName, "export");

    _fileExportFileName = smartExportFileName;

    return internalIsResponseFileForSmartExportFile (responseFileName);
  }
}
