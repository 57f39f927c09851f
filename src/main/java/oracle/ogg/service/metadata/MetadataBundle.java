/*
 * Serves one subclass-supplied map of named fragments through both the metadata-bundle interface
 * and java.util.ResourceBundle. Every lookup calls getFragments() again, so that map is the only
 * state, and the bundle reports no related bundles, no parent and no version.
 */
package oracle.ogg.service.metadata;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * A resource bundle of metadata fragments, each found by its name, the fragment part of its
 * reference.
 */
public abstract class MetadataBundle<Fragment> extends java.util.ResourceBundle implements IMetadataBundle<Fragment> {

  private final URI bundleReference;

  protected MetadataBundle(final URI bundleReference) {
    this.bundleReference = bundleReference;
  }

  /**
   * Gets the fragments of this bundle by name.
   */
  protected abstract Map<String, Fragment> getFragments();

  public boolean hasRelated() {
    return false;
  }

  public List<URI> getRelated() {
    return Collections.emptyList();
  }

  /**
   * Only the URI's fragment part is the key, so a reference ending in #colA looks up colA whatever
   * its scheme or path.
   */
  public Fragment findFragment(final URI reference) {
    return getFragments().get(reference.getFragment());
  }

  public URI getBundleReference() {
    return bundleReference;
  }

  public URI getParentReference() {
    return null;
  }

  public String getVersion() {
    return null;
  }

  public Collection<String> getFragmentReferences() {
    return getFragments().keySet();
  }

  /**
   * ResourceBundle lookups read the same map, so getObject(key) and findFragment agree on every
   * name.
   */
  @Override
  protected Object handleGetObject(final String key) {
    return getFragments().get(key);
  }

  @Override
  public Enumeration<String> getKeys() {
    return Collections.enumeration(getFragments().keySet());
  }
}
