package com.torrorix.dwg;

import com.torrorix.repository.manager.RepositoryVersions;

/**
 * The version of the product (release) and of its repository format.
 */
public final class DwgJv {

  private DwgJv() {
  }

  public static ProductVersion getProductVersion() {
    // Parsed anew on each call from the release string of RepositoryVersions.
    return ProductVersion.parse(RepositoryVersions.CURRENT_RELEASE);
  }

  /** The repository format version the code works with. */
  public static String getSnpsVersion() {
    // Unparsed, as RepositoryVersions holds it.
    return RepositoryVersions.CURRENT;
  }
}
