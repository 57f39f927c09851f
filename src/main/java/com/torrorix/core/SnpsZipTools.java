/*
 * Writes a directory tree into a zip archive and extracts an archive into a directory, with entry
 * names read and written in a given character set. The public zip methods differ only in the
 * file-name filter they pass to zip, which opens the archive and walks the tree through
 * addDirectory. unzipFile resolves each entry against the output directory before writing it. Both
 * directions move bytes through copy, which leaves closing the streams to its callers.
 */
package com.torrorix.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files of a directory and unzips an archive into a directory; entry names use the given
 * encoding.
 */
public final class SnpsZipTools {

  private SnpsZipTools() {
  }

  /** Zips the files of pInputDir (and of its sub-directories) into pOutputDir/pZipFileName. */
  public static void zipDirectoryFiles(String pInputDir, String pZipFileName, String pOutputDir, String pEncoding)
    throws IOException {
    zip(pInputDir, pZipFileName, pOutputDir, pEncoding, null);
  }

  /** Zips the .xml files of pInputDir (and of its sub-directories) into pOutputDir/pZipFileName. */
  public static void zipDirectoryXmlFiles(String pInputDir, String pZipFileName, String pOutputDir, String pEncoding)
    throws IOException {
    zip(pInputDir, pZipFileName, pOutputDir, pEncoding, new WildcardFilenameFilter("*.xml"));
  }

  private static void zip(String pInputDir, String pZipFileName, String pOutputDir, String pEncoding,
                          FilenameFilter pFilter) throws IOException {
    // Only the last part of pZipFileName is kept, so "a/b/c.zip" is written as pOutputDir/c.zip.
    File zipFile = new File(pOutputDir, new File(pZipFileName).getName());
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile), Charset.forName(pEncoding));
    try {
      // The empty prefix puts top-level files at the archive root. The archive file is passed down
      // so that it is skipped when pOutputDir lies inside pInputDir.
      addDirectory(out, new File(pInputDir), "", pFilter, zipFile);
    } finally {
      out.close();
    }
  }

  private static void addDirectory(ZipOutputStream pOut, File pDir, String pPrefix, FilenameFilter pFilter,
                                   File pZipFile) throws IOException {
    // listFiles gives null when pDir is not a readable directory, and then nothing is added.
    // Entries are made for files only, so empty directories leave no trace in the archive.
    File[] files = pDir.listFiles();
    if (files == null)
      return;
    for (File f : files) {
      // Sub-directories are always walked whatever the filter; the filter is applied to file names
      // only, together with the directory that holds each file.
      if (f.isDirectory())
        addDirectory(pOut, f, pPrefix + f.getName() + "/", pFilter, pZipFile);
      else if (!f.getCanonicalFile().equals(pZipFile.getCanonicalFile())
               && (pFilter == null || pFilter.accept(pDir, f.getName()))) {
        pOut.putNextEntry(new ZipEntry(pPrefix + f.getName()));
        InputStream in = new FileInputStream(f);
        try {
          copy(in, pOut);
        } finally {
          in.close();
        }
        pOut.closeEntry();
      }
    }
  }

  /** Extracts the entries of the archive (those accepted by pFilter when not null) into pOutputDir. */
  public static void unzipFile(String pZipFileName, String pEncoding, String pOutputDir, FilenameFilter pFilter)
    throws IOException {
    ZipFile zip = new ZipFile(new File(pZipFileName), Charset.forName(pEncoding));
    try {
      // The canonical form lets the check below compare resolved paths, with links and ".."
      // removed.
      File outDir = new File(pOutputDir).getCanonicalFile();
      for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
        ZipEntry entry = e.nextElement();
        File target = new File(outDir, entry.getName()).getCanonicalFile();
        // An entry named "../x.txt" resolves to the parent of outDir and stops the extraction;
        // entries already written stay on disk. Path.startsWith compares whole name elements, so
        // "/out2" does not pass for "/out".
        if (!target.toPath().startsWith(outDir.toPath()))
          throw new IOException("Entry outside of the target directory: " + entry.getName());
        // Directory entries are created even when the filter would reject their name.
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        if (pFilter != null && !pFilter.accept(target.getParentFile(), target.getName()))
          continue;
        // An archive may hold files without entries for their directories, so the parents are
        // created here.
        target.getParentFile().mkdirs();
        InputStream in = zip.getInputStream(entry);
        OutputStream out = new FileOutputStream(target);
        try {
          copy(in, out);
        } finally {
          out.close();
          in.close();
        }
      }
    } finally {
      zip.close();
    }
  }

  private static void copy(InputStream pIn, OutputStream pOut) throws IOException {
    byte[] buf = new byte[8192];
    int n;
    // The loop ends when read returns -1 at end of stream.
    while ((n = pIn.read(buf)) > 0)
      pOut.write(buf, 0, n);
  }
}
