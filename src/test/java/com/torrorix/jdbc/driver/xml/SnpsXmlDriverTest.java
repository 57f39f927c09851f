/*
 * Each test writes its input into a temporary folder, loads the driver class, opens a connection
 * through DriverManager and queries the tables built from the file. For the XML driver the URL
 * gives the file after f= and the schema name after s=; the tests expect each element to become a
 * table, attributes and text children to become columns, and generated PK, FK and ORDER columns to
 * link each row to its parent and keep document order. The complexfile tests give a data file and
 * an nxsd schema after d=, and expect the records to be cut the way that schema describes.
 */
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
 * Reading an XML file as tables through the XML JDBC driver.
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
    // Loading the class lets its static initialization register the driver before DriverManager
    // looks for a match.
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
  public void attributeEndingLikeAKeyColumnKeepsItsText() throws Exception {
    File xml = tmp.newFile("shop.xml");
    FileWriter w = new FileWriter(xml);
    // The sortorder attribute ends like a generated ORDER column; the test expects its text "asc"
    // to be returned as written, next to the other attribute.
    w.write("<shop><item sortorder=\"asc\" name=\"Pen\"/></shop>");
    w.close();
    Class.forName(SnpsXmlDriver.class.getName());
    Connection c = DriverManager.getConnection("jdbc:snps:xml?f=" + xml.getPath() + "&s=SHOP");
    try {
      ResultSet rs = c.createStatement().executeQuery("select SORTORDER, NAME from SHOP.ITEM");
      assertTrue(rs.next());
      assertEquals("asc", rs.getString(1));
      assertEquals("Pen", rs.getString(2));
    } finally {
      c.close();
    }
  }

  @Test
  public void repeatedTextOnlyChildrenAreAllKept() throws Exception {
    File xml = tmp.newFile("recipe.xml");
    FileWriter w = new FileWriter(xml);
    // Two step children holding only text are expected to form a STEP table whose text sits in
    // STEP_DATA, both rows kept in document order and each linked to its recipe.
    w.write("<recipe name=\"Cake\"><step>Mix</step><step>Bake</step></recipe>");
    w.close();
    Class.forName(SnpsXmlDriver.class.getName());
    Connection c = DriverManager.getConnection("jdbc:snps:xml?f=" + xml.getPath() + "&s=RCP");
    try {
      ResultSet rs = c.createStatement().executeQuery(
          "select s.STEP_DATA, r.NAME from RCP.STEP s join RCP.RECIPE r on s.RECIPEFK = r.RECIPEPK order by s.STEPORDER");
      assertTrue(rs.next());
      assertEquals("Mix", rs.getString(1));
      assertEquals("Cake", rs.getString(2));
      assertTrue(rs.next());
      assertEquals("Bake", rs.getString(1));
      assertFalse(rs.next());
    } finally {
      c.close();
    }
  }

  @Test
  public void complexFileUrlIsReadAsAnXmlUrlWithItsFixedProperties() throws Exception {
    Properties props = new Properties();
    // parseUrl copies the f and d values from the URL into the properties and is expected to add
    // is_nxsd_based, nspg and generate_dtd with fixed values.
    ComplexFileDriver.parseUrl("jdbc:snps:complexfile?f=/data/orders.txt&d=/data/orders.xsd", props);
    assertEquals("/data/orders.txt", props.getProperty("f"));
    assertEquals("/data/orders.xsd", props.getProperty("d"));
    assertEquals("true", props.getProperty("is_nxsd_based"));
    assertEquals("xsd", props.getProperty("nspg"));
    assertEquals("no", props.getProperty("generate_dtd"));
  }

  /**
   * The schema start tag is left open so each test can append its own nxsd attributes before
   * closing it with ">".
   */
  private static final String NXSD_HEAD = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:nxsd=\"http://xmlns.oracle.com/pcbpel/nxsd\""
      + " xmlns:tns=\"http://example.com/people\" targetNamespace=\"http://example.com/people\" elementFormDefault=\"qualified\""
      + " nxsd:version=\"NXSD\" nxsd:stream=\"chars\" nxsd:encoding=\"UTF-8\" ";

  /**
   * The connection is left open because the returned result set still reads through it; people.xsd
   * and people.txt are fixed names, so this helper can run only once per test.
   */
  private ResultSet complexFile(String pNxsd, String pData, String pQuery) throws Exception {
    File nxsd = tmp.newFile("people.xsd");
    File data = tmp.newFile("people.txt");
    FileWriter w = new FileWriter(nxsd);
    w.write(pNxsd);
    w.close();
    w = new FileWriter(data);
    w.write(pData);
    w.close();
    Class.forName(ComplexFileDriver.class.getName());
    Connection c = DriverManager.getConnection("jdbc:snps:complexfile?f=" + data.getPath() + "&d=" + nxsd.getPath() + "&s=PPL");
    return c.createStatement().executeQuery(pQuery);
  }

  @Test
  public void complexFileDriverReadsADelimitedFileWithAHeaderAsItsNxsdSays() throws Exception {
    // headerLines="1" skips the NAME;CITY line; Name ends at ";" and City at the end of line, here
    // CRLF. Every Person is expected to point to the single People row through PEOPLEFK 1.
    ResultSet rs = complexFile(NXSD_HEAD + "nxsd:headerLines=\"1\" nxsd:headerLinesTerminatedBy=\"${eol}\">"
        + "<xsd:element name=\"People\"><xsd:complexType><xsd:sequence>"
        + "<xsd:element name=\"Person\" minOccurs=\"0\" maxOccurs=\"unbounded\"><xsd:complexType><xsd:sequence>"
        + "<xsd:element name=\"Name\" type=\"xsd:string\" nxsd:style=\"terminated\" nxsd:terminatedBy=\";\"/>"
        + "<xsd:element name=\"City\" type=\"xsd:string\" nxsd:style=\"terminated\" nxsd:terminatedBy=\"${eol}\"/>"
        + "</xsd:sequence></xsd:complexType></xsd:element></xsd:sequence></xsd:complexType></xsd:element></xsd:schema>",
        "NAME;CITY\r\nAda;Lyon\r\nBob;Oslo\r\n",
        "select NAME, CITY, PEOPLEFK from PPL.PERSON order by PERSONORDER");
    assertTrue(rs.next());
    assertEquals("Ada", rs.getString(1));
    assertEquals("Lyon", rs.getString(2));
    assertEquals(1, rs.getInt(3));
    assertTrue(rs.next());
    assertEquals("Bob", rs.getString(1));
    assertEquals("Oslo", rs.getString(2));
    assertFalse(rs.next());
  }

  @Test
  public void complexFileDriverCutsFixedLengthRecordsIntoFixedLengthFields() throws Exception {
    // Each Person record is 8 characters: "A01Ada  " gives Code "A01" from its first 3 and Name
    // from the rest, expected as "Ada" without the trailing spaces; "B02Bobby" gives "B02" and
    // "Bobby".
    ResultSet rs = complexFile(NXSD_HEAD + ">"
        + "<xsd:element name=\"People\"><xsd:complexType><xsd:sequence>"
        + "<xsd:element name=\"Person\" maxOccurs=\"unbounded\" nxsd:style=\"fixedLength\" nxsd:length=\"8\"><xsd:complexType><xsd:sequence>"
        + "<xsd:element name=\"Code\" type=\"xsd:string\" nxsd:style=\"fixedLength\" nxsd:length=\"3\"/>"
        + "<xsd:element name=\"Name\" type=\"xsd:string\"/>"
        + "</xsd:sequence></xsd:complexType></xsd:element></xsd:sequence></xsd:complexType></xsd:element></xsd:schema>",
        "A01Ada  B02Bobby",
        "select CODE, NAME from PPL.PERSON order by PERSONORDER");
    assertTrue(rs.next());
    assertEquals("A01", rs.getString(1));
    assertEquals("Ada", rs.getString(2));
    assertTrue(rs.next());
    assertEquals("B02", rs.getString(1));
    assertEquals("Bobby", rs.getString(2));
    assertFalse(rs.next());
  }
}
