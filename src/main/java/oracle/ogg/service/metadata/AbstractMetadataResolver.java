/*
 * Drives java.util.ResourceBundle loading of metadata bundles from a local cache storage. The
 * loader asks getFormats for the four metadata.* formats and calls newBundle for each candidate.
 * It then uses getTimeToLive and needsReload to decide when a cached bundle is stale. Loading and
 * staleness checks go through the LocalCacheStorage given to setLocalCacheStorage, so that call
 * must come before any load. Subclasses supply the root resource name, the cache write and the
 * stream-to-bundle step, and can reuse the zipped, simple and properties helpers here.
 */
package oracle.ogg.service.metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.AccessController;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Hex;

public abstract class AbstractMetadataResolver extends ResourceBundle.Control {

  protected static final List<String> FORMATS = Collections.unmodifiableList(Arrays.asList(
    "metadata.xml",
    "metadata.zip",
    "metadata.txt",
    "metadata.properties"
  ));
  
  /**
   * Time-to-live in milliseconds, read once from the metadata.cache.ttl system property; the
   * default 3600000 is one hour. A non-numeric value makes class initialization fail.
   */
  private static final long TTL = Long.parseLong(System.getProperty("metadata.cache.ttl", "3600000"));
  
  private LocalCacheStorage storage;
  
  private final AtomicBoolean initialLoad = new AtomicBoolean(true);
  
  /**
   * True for the first caller only: getAndSet flips the flag to false, so every later call sees
   * false, even across threads.
   */
  final boolean isIntialLoad() {
    return initialLoad.getAndSet(false);
  }
  
  @Override
  public List<String> getFormats(final String baseName) {
    return FORMATS;
  }
  
  @Override
  public final List<Locale> getCandidateLocales(final String baseName, final Locale locale) {
    return super.getCandidateLocales(baseName, locale);
  }
  
  @Override
  public final Locale getFallbackLocale(final String baseName, final Locale locale) {
    return super.getFallbackLocale(baseName, locale);
  }
  
  @Override
  public final ResourceBundle newBundle(final String baseName, final Locale locale, final String format, final ClassLoader loader, final boolean reload) throws IllegalAccessException, InstantiationException, IOException {
    // format.substring(9) strips the nine-character metadata. prefix, so format metadata.xml with
    // bundle name base_en gives base_en.xml.
    final String fullName = getResourceName(super.toBundleName(baseName, locale), format.substring(9));
    try {
      // Checked exceptions from the storage read arrive wrapped in PrivilegedActionException and
      // are rethrown as IOException.
      final InputStream stream = AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>(){
        public InputStream run() throws Exception {
          return storage.getResource(fullName, AbstractMetadataResolver.this, format, reload);
        }    
      });
      // Returning null tells the ResourceBundle loader this format has no bundle, so it moves on
      // to the next format or candidate locale.
      return stream != null ? loadBundle(stream, format, baseName) : null;
    }
    catch (PrivilegedActionException e) {
      throw new IOException("Cannot access resource.", e);
    }
  }
  
  private String getResourceName(final String bundleName, final String suffix) {
    if (suffix == null)
      return bundleName;
    return bundleName + "." + suffix;
  }
  
  @Override
  public long getTimeToLive(final String baseName, final Locale locale) {
    return TTL;
  }
  
  @Override
  public boolean needsReload(final String baseName, final Locale locale, final String format, final ClassLoader loader, final ResourceBundle bundle, final long loadTime) {
    final String fullName = getResourceName(super.toBundleName(baseName, locale), format.substring(9));
    try {
      // Reloads when the stored timestamp is newer than the load time; any failure to read it also
      // counts as stale.
      return storage.getMetadataTimestamp( fullName ) > loadTime;
    }
    catch (Exception e) {
      return true;
    }
  }
  
  @Override
  public final String toBundleName(final String baseName, final Locale locale) {
    return super.toBundleName(baseName, locale);
  }
   
  protected abstract void writeBundleToLocalCache(final File root, final InputStream stream, final String digest) throws Exception;
  
  protected abstract MetadataBundle<?> loadBundle(final InputStream stream, final String format, final String baseName) throws IOException;
  
  final void setLocalCacheStorage(final LocalCacheStorage cacheStorage) {
     storage = cacheStorage;
  }
  
  protected abstract String getRootResource();
  
  protected final URI toURI(final String baseResourceName) throws Exception {
    return toURI(baseResourceName, null);
  }
    
  protected final URI toURI(final String baseResourceName, final String format) throws Exception {
    return storage.getResourceUri(getResourceName(baseResourceName, format != null ? format.substring(9) : null));
  }
    
  /**
   * Unpacks the zip stream under root while hashing every byte read with MD5. Returns true only
   * when the hex digest matches the given one, ignoring case. If MD5 is unavailable, entries are
   * still extracted but the result is false.
   */
  protected final boolean writeZippedMetadata(final File root, final InputStream stream, final String digest) throws IOException {
    InputStream in = stream;
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("MD5");
      in = new DigestInputStream(stream, md);
    }
    catch (NoSuchAlgorithmException e) {
      System.err.println("Cannot compute input stream digest: " + e.getMessage());
    }
    ZipInputStream zipped = null;
    try {
      zipped = new ZipInputStream(in);
      ZipEntry entry = null;
      // Directory entries become directories; file entries go to extractZipEntry, which reads the
      // ZipInputStream until the current entry ends.
      while ((entry = zipped.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          final File dir = resolveEntry(root, entry.getName());
          dir.mkdirs();
        }
        else
          extractZipEntry(root, entry, zipped);
      }
      final byte[] rest = new byte[1024];
      while (in.read(rest, 0, rest.length) >= 0) {
        // Reads the central directory and any trailing bytes so they are hashed too.
      }
      return md != null ? String.valueOf(Hex.encodeHex(md.digest())).equalsIgnoreCase(digest) : false;
    }
    finally {
      if (zipped != null)
        zipped.close();
    }
  }
  
  /**
   * Rejects an entry whose canonical path falls outside root, such as ../x. Comparing against root
   * plus a separator stops a sibling like /data2 from passing as inside /data. A null root means
   * the current directory.
   */
  private static File resolveEntry(final File root, final String name) throws IOException {
    final File target = new File(root, name);
    final String rootPath = (root != null ? root : new File("")).getCanonicalPath();
    final String targetPath = target.getCanonicalPath();
    final String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
    if (!targetPath.equals(rootPath) && !targetPath.startsWith(prefix))
      throw new IOException("Zip entry is outside of the target directory: " + name);
    return target;
  }
  
  private void extractZipEntry(final File root, final ZipEntry entry, final InputStream is) throws IOException {
    final File exractedFile = resolveEntry(root, entry.getName());
    // Parent directories are created first; an existing file is overwritten because the output
    // stream is opened without append.
    if (!exractedFile.exists()) {
      exractedFile.getParentFile().mkdirs();
      exractedFile.createNewFile();
    }
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(exractedFile);
      final byte[] buffer = new byte[1024];
      int length;
      while ((length = is.read(buffer, 0, buffer.length)) >= 0)
        fos.write(buffer, 0, length);
      fos.flush();
    }
    finally {
      if (fos != null)
        fos.close();
    }
  }
  
  /**
   * Copies the whole stream to getRootResource() under root, truncating older content, with the
   * same MD5 result rules as writeZippedMetadata; input and output are closed on exit.
   */
  protected final boolean writeSimpleMetadata(final File root, final InputStream stream, final String digest) throws IOException {
    FileOutputStream writer = null;
    InputStream in = stream;
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("MD5");
      in = new DigestInputStream(stream, md);
    }
    catch (NoSuchAlgorithmException e) {
      System.err.println("Cannot compute input stream digest: " + e.getMessage());
    }
    try {
      final File target = new File(root, getRootResource());
      if (!target.exists())
        target.createNewFile();
      writer = new FileOutputStream(target, false);
      final byte[] buffer = new byte[1024];
      int length;
      while ((length = in.read(buffer, 0, buffer.length)) >= 0)
        writer.write(buffer, 0, length);
      return md != null ? String.valueOf(Hex.encodeHex(md.digest())).equalsIgnoreCase(digest) : false;
    }
    finally {
      if (in != null)
        in.close();
      if (writer != null) {
        writer.flush();
        writer.close();
      }
    }
  }
  
  /**
   * Accepts only metadata.properties and throws IllegalArgumentException for other formats;
   * failures building the URI or bundle become IOException.
   */
  protected final MetadataBundle<String> getPropertiesBundle(final InputStream stream, final String format, final String baseResourceName) throws IOException {
    if ("metadata.properties".equals(format))
      try {
        return new PropertyMetadataBundle(toURI(baseResourceName, format), stream);
      }
      catch (Exception e) {
        throw new IOException("Cannot construct metadata bundle.", e);
      }
    else
      throw new IllegalArgumentException("Unsupported format.");
  }
  
  /**
   * Drops everything from the last dot on, so metadata.xml gives metadata. Null, empty, and names
   * whose only dot is the first character, like .cache, come back unchanged.
   */
  protected String removeFileExtension(final String path) {
    if (path == null || path.isEmpty())
      return path;
    final int dot = path.lastIndexOf('.'); 
    if (dot > 0)
      return path.substring(0, dot);
    else
      return path;
  }

}
