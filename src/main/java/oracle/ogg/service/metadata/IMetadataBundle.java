/*
 * Metadata bundle interface: own and parent references, version, related bundles, and fragments
 * looked up by URI reference.
 */
package oracle.ogg.service.metadata;

import java.net.URI;
import java.util.Collection;
import java.util.List;

public interface IMetadataBundle<Fragment> {
  
  boolean hasRelated();
  
  List<URI> getRelated();
  
  Fragment findFragment(final URI reference);
  
  URI getBundleReference();
  
  URI getParentReference();
  
  String getVersion();
  
  Collection<String> getFragmentReferences();
  
}
