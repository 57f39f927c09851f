// Stand-in for the ApacheDS test harness (not on Central for 1.5.6): runs an embedded DefaultDirectoryService.
package org.apache.directory.server.unit;

import java.io.File;
import java.io.InputStream;

import org.apache.directory.server.core.DefaultDirectoryService;
import org.apache.directory.server.core.DirectoryService;
import org.apache.directory.server.core.entry.DefaultServerEntry;
import org.apache.directory.shared.ldap.ldif.LdifEntry;
import org.apache.directory.shared.ldap.ldif.LdifReader;

public abstract class AbstractServerTest {
  protected DirectoryService directoryService;

  /**
   * Only the embedded directory service starts here and no LDAP network listener opens, unlike the
   * ApacheDS harness, whose setUp also starts an LDAP server.
   */
  protected void setUp() throws Exception {
    directoryService = new DefaultDirectoryService();
    configureDirectoryService();
    directoryService.startup();
    configureLdapServer();
  }

  protected void tearDown() throws Exception {
    directoryService.shutdown();
  }

  protected void configureDirectoryService() throws Exception {
  }

  protected void configureLdapServer() {
  }

  protected void importLdif(InputStream pLdif) throws Exception {
    for (LdifEntry entry : new LdifReader(pLdif)) {
      if (entry.isEntry()) {
        directoryService.getAdminSession().add(new DefaultServerEntry(directoryService.getSchemaManager(), entry.getEntry()));
      }
    }
  }

  protected void doDelete(File pFile) {
    File[] children = pFile.listFiles();
    if (children != null) {
      for (File child : children) {
        doDelete(child);
      }
    }
    pFile.delete();
  }
}
