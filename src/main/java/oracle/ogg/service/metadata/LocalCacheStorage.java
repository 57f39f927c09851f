package oracle.ogg.service.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * The local directory that holds the metadata resources read by the metadata resolvers.
 */
public class LocalCacheStorage {

  private final File root;

  public LocalCacheStorage(final File root) {
    this.root = root;
  }

  /**
   * Opens a resource of the cache, or gives null if it is not there.
   */
  public InputStream getResource(final String name, final AbstractMetadataResolver resolver, final String format,
                                 final boolean reload) throws IOException {
    // The resolver, format and reload flag are not used; the name alone picks the file under root.
    final File file = new File(root, name);
    // isFile makes a missing file or a directory give null instead of an exception.
    return file.isFile() ? new FileInputStream(file) : null;
  }

  /**
   * Gets the time the resource was last written, in milliseconds, or 0 if it is not there.
   */
  public long getMetadataTimestamp(final String name) {
    return new File(root, name).lastModified();
  }

  public URI getResourceUri(final String name) {
    // The URI is built whether or not such a file exists.
    return new File(root, name).toURI();
  }
}
