/*
 * Fragment interface exposing its definition and reference URI.
 */
package oracle.ogg.service.metadata;

import java.net.URI;

public interface IMetadataFragment<T> {
  
  T getDefinition();
  
  URI getReference();
  
}
