package com.torrorix.jdbc.driver.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import oracle.odi.jdbc.driver.file.complex.ComplexFileDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading an XML file as tables through the XML JDBC driver (job: JDBC drivers).
 */
public class SnpsXmlDriverTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void elementsBecomeRowsLinkedToTheirParent() throws Exception {
    File xml = tmp.newFile("library.xml");
    FileWriter w = new FileWriter(xml);
    w.write("<library city=\"Lyon\"><book id=\"7\"><title>Dune</title></book><book id=\"9\"><title>Emma</title></book></library>");
    w.close();
    Class.forName(SnpsXmlDriver.class.getName());
    Connection c = DriverManager.getConnection("jdbc:snps:xml?f=" + xml.getPath() + "&s=LIB");
    try {
      ResultSet rs = c.createStatement().executeQuery(
          "select b.ID, b.TITLE, l.CITY from LIB.BOOK b join LIB.LIBRARY l on b.LIBRARYFK = l.LIBRARYPK order by b.BOOKORDER");
      assertTrue(rs.next());
      assertEquals("7", rs.getString(1));
      assertEquals("Dune", rs.getString(2));
      assertEquals("Lyon", rs.getString(3));
      assertTrue(rs.next());
      assertEquals("Emma", rs.getString(2));
      assertFalse(rs.next());
    } finally {
      c.close();
    }
  }

  @Test
  public void complexFileUrlIsReadAsAnXmlUrlWithItsFixedProperties() throws Exception {
    Properties props = new Properties();
    ComplexFileDriver.parseUrl("jdbc:snps:complexfile?f=/data/orders.txt&d=/data/orders.xsd", props);
    assertEquals("/data/orders.txt", props.getProperty("f"));
    assertEquals("/data/orders.xsd", props.getProperty("d"));
    assertEquals("true", props.getProperty("is_nxsd_based"));
    assertEquals("xsd", props.getProperty("nspg"));
    assertEquals("no", props.getProperty("generate_dtd"));
  }
}
