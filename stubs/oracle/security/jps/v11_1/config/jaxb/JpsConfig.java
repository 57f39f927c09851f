// Stand-in for the platform security configuration types (jps-config.xml): the whole configuration.
package oracle.security.jps.v11_1.config.jaxb;

public class JpsConfig {
  private final JpsContextsType mJpsContexts;

  public JpsConfig(JpsContextsType pJpsContexts) {
    mJpsContexts = pJpsContexts;
  }

  public JpsContextsType getJpsContexts() { return mJpsContexts; }
}
