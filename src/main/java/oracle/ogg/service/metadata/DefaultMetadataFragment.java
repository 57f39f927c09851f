/*
 * Pairs a fragment definition with its name and owning bundle. Each call builds the reference URI
 * from the bundle's reference and the name through MetadataReferenceUtil, rethrowing any failure
 * as RuntimeException.
 */
package oracle.ogg.service.metadata;

import java.net.URI;

public final class DefaultMetadataFragment<T> implements IMetadataFragment<T> {
  
  protected final T definition;
  
  protected final String name;
  
  protected final IMetadataBundle<?> bundle;
  
  public DefaultMetadataFragment(final IMetadataBundle<?> bundle, final String name, final T definition) {
    this.bundle = bundle;
    this.name = name;
    this.definition = definition;
  }

  public T getDefinition() {
    return definition;
  }

  public URI getReference() {
    try {
      return MetadataReferenceUtil.getFragmentURI(bundle.getBundleReference(), name);
    }
    catch (Exception e) {
      throw new RuntimeException("Cannot create valid reference from bundle and fragment name.", e);
    }
  }

}
