package oracle.ogg.service.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A metadata bundle read from a properties file: each property is a fragment, its value the
 * fragment definition.
 */
public class PropertyMetadataBundle extends MetadataBundle<String> {

  private final Map<String, String> fragments = new LinkedHashMap<String, String>();

  public PropertyMetadataBundle(final URI bundleReference, final InputStream stream) throws IOException {
    super(bundleReference);
    final Properties properties = new Properties();
    // The stream is read here but not closed; the caller keeps ownership of it.
    properties.load(stream);
    // stringPropertyNames has no set order, so the LinkedHashMap keeps the order it gives, not the
    // order of the file.
    for (final String name : properties.stringPropertyNames()) {
      fragments.put(name, properties.getProperty(name));
    }
  }

  @Override
  protected Map<String, String> getFragments() {
    return fragments;
  }
}
