package com.torrorix.dwg;

import com.torrorix.core.SnpsZipTools;
import com.torrorix.core.WildcardFilenameFilter;
import com.torrorix.repository.manager.upgrade.RepositoryVersionUtils;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.odi.core.security.cryptography.CipherTextMigrationUtility;

/**
 * Reads export files before an import: whether a file is a zip, its content unzipped, the attributes of
 * its Admin and Encryption elements, and whether its cipher text needs an export key.
 */
public final class ImportFileSupport {

  /**
   * The instance holds no state; everything lives in the files read and in local variables.
   */
  private static final ImportFileSupport sInstance = new ImportFileSupport();

  private ImportFileSupport() {
  }

  public static ImportFileSupport getInstance() {
    return sInstance;
  }

  /** True when the file starts with the zip signature. */
  public boolean isZipFile(String pFileName) throws IOException {
    InputStream in = new FileInputStream(pFileName);
    try {
      // A zip archive starts with "PK" followed by bytes 3 and 4. A file shorter than four bytes
      // is not a zip.
      byte[] head = new byte[4];
      return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
    } finally {
      in.close();
    }
  }

  /** Unzips the archive into a new temporary directory and returns its first XML file. */
  public File getUnzippedFile(String pZipFileName) throws IOException {
    // createTempFile reserves a unique name. Deleting it and making a directory under that name
    // gives a fresh directory for the unzip.
    File dir = File.createTempFile("odiimport", "");
    dir.delete();
    dir.mkdirs();
    SnpsZipTools.unzipFile(pZipFileName, "UTF-8", dir.getPath(), null);
    File[] xmlFiles = dir.listFiles(new WildcardFilenameFilter("*.xml"));
    if (xmlFiles == null || xmlFiles.length == 0)
      throw new IOException("No XML file in " + pZipFileName);
    // Only the first XML file listed is returned. File.listFiles gives no defined order, so which
    // file comes back among several is not fixed.
    return xmlFiles[0];
  }

  /** Checks that the source is a readable zip holding XML files. */
  public void validateImportZipSource(String pImportSource) throws IOException {
    File f = new File(pImportSource);
    if (!f.isFile() || !isZipFile(pImportSource))
      throw new IOException(pImportSource + " is not a zip file");
    // The unzip is only a check, and its directory is removed right away.
    deleteTree(getUnzippedFile(pImportSource).getParentFile());
  }

  /** The attributes of the Admin element of the export file. */
  public Map<String, String> getAdminProperties(String pFileName) throws IOException {
    return getElementAttributes(pFileName, "Admin");
  }

  /** The attributes of the Encryption element of the export file. */
  public Map<String, String> getEncryptionProperties(String pFileName) throws IOException {
    return getElementAttributes(pFileName, "Encryption");
  }

  public boolean isSmartExportFile(String pFileName) throws IOException {
    Map<String, String> admin = getAdminProperties(pFileName);
    // Either flag set to "true" marks a smart export. Any other value, or a missing attribute,
    // means false.
    return "true".equals(admin.get("IsSmartExportFile")) || "true".equals(admin.get("IsExportWithParents"));
  }

  /** True when an export file (or one of the export files of a directory or zip) holds cipher text. */
  public boolean isExportKeyRequired(String pSource) throws IOException, SnpsSimpleMessageException {
    // For a zip source this unzips to a temporary directory, which the finally block removes.
    File[] files = getExportFiles(pSource);
    try {
      for (File f : files)
        if ("true".equals(getEncryptionProperties(f.getPath()).get("containsCipherText")))
          return true;
      return false;
    } finally {
      deleteUnzipped(pSource, files);
    }
  }

  /**
   * True when an export file (or one of the export files of a directory or zip) comes from a
   * repository older than 12c (version 05): such files carry no repository version in their
   * Encryption element.
   */
  public boolean isPre12CImportSource(String pSource) throws IOException, SnpsSimpleMessageException {
    File[] files = getExportFiles(pSource);
    try {
      for (File f : files) {
        String version = getEncryptionProperties(f.getPath()).get("RepositoryVersion");
        // A missing RepositoryVersion counts as older. Otherwise the converted version is compared
        // as a string against "05".
        if (version == null || RepositoryVersionUtils.oldVersionToNewVersion(version).compareTo("05") < 0)
          return true;
      }
      return false;
    } finally {
      deleteUnzipped(pSource, files);
    }
  }

  /** True when the key matches the export key checksum of every export file holding cipher text. */
  public boolean isExportKeyValid(String pSource, char[] pExportKey) throws Exception {
    File[] files = getExportFiles(pSource);
    try {
      for (File f : files) {
        Map<String, String> enc = getEncryptionProperties(f.getPath());
        // Files without cipher text are not checked, so a source holding no cipher text accepts
        // any key.
        if ("true".equals(enc.get("containsCipherText"))
            && !CipherTextMigrationUtility.isExportKeyValid(pExportKey, enc.get("exportKeySalt"), enc.get("exportKeyHash")))
          return false;
      }
      return true;
    } finally {
      deleteUnzipped(pSource, files);
    }
  }

  private void deleteUnzipped(String pSource, File[] pFiles) throws IOException {
    // Only zip sources were unzipped, so a directory or a single XML file is left untouched.
    if (!new File(pSource).isDirectory() && isZipFile(pSource) && pFiles.length > 0)
      deleteTree(pFiles[0].getParentFile());
  }

  private static void deleteTree(File pFile) {
    // Children are deleted first because File.delete only removes empty directories. Failed
    // deletions are ignored.
    File[] children = pFile.listFiles();
    if (children != null)
      for (File c : children)
        deleteTree(c);
    pFile.delete();
  }

  private File[] getExportFiles(String pSource) throws IOException {
    File f = new File(pSource);
    if (f.isDirectory()) {
      File[] files = f.listFiles(new WildcardFilenameFilter("*.xml"));
      // A directory that cannot be listed yields no files.
      return files == null ? new File[0] : files;
    }
    if (isZipFile(pSource)) {
      File dir = getUnzippedFile(pSource).getParentFile();
      return dir.listFiles(new WildcardFilenameFilter("*.xml"));
    }
    // Any other path is taken as a single export file.
    return new File[] { f };
  }

  private Map<String, String> getElementAttributes(String pFileName, String pElement) throws IOException {
    Map<String, String> res = new HashMap<String, String>();
    InputStream in = new FileInputStream(pFileName);
    try {
      XMLInputFactory factory = XMLInputFactory.newInstance();
      // DTD support is off, so DOCTYPE declarations and external entities in the file are not
      // processed.
      factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      XMLStreamReader reader = factory.createXMLStreamReader(in);
      while (reader.hasNext()) {
        // Only the first matching element is read, and its attributes are keyed by local name
        // without prefix.
        if (reader.next() == XMLStreamConstants.START_ELEMENT && pElement.equals(reader.getLocalName())) {
          for (int i = 0; i < reader.getAttributeCount(); i++)
            res.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
          break;
        }
      }
      reader.close();
    } catch (XMLStreamException e) {
      // XML parse errors are rethrown as IOException, the only checked exception callers handle.
      throw new IOException(e.getMessage(), e);
    } finally {
      in.close();
    }
    // The map is empty when the element is absent.
    return res;
  }
}
