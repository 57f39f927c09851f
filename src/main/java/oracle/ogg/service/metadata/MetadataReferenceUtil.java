package oracle.ogg.service.metadata;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Builds the references of metadata fragments: the URI of their bundle with the fragment name as
 * URI fragment.
 */
public final class MetadataReferenceUtil {

  private MetadataReferenceUtil() {
  }

  public static URI getFragmentURI(final URI bundleReference, final String fragmentName) throws URISyntaxException {
    // Any fragment already on the bundle reference is dropped: file:/m/b.properties and x give
    // file:/m/b.properties#x.
    return new URI(bundleReference.getScheme(), bundleReference.getSchemeSpecificPart(), fragmentName);
  }
}
