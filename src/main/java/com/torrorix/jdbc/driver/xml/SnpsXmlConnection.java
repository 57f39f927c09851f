/*
 * Loads an XML file into an in-memory relational schema and returns a JDBC connection onto it.
 * open takes the properties, which parseUrl can fill from the URL, and gets the root element from
 * readRoot. It walks the tree once with describe to gather every table and column, creates the
 * schema and tables, then walks the tree again with load to insert one row per table element.
 * describe and load must agree on which elements become tables, so both ask isTable and use
 * tableName, text and attributeNames. The returned connection forwards JDBC calls to the internal
 * database and carries a SnpsXmlSchemaManager for the schema and file.
 */
package com.torrorix.jdbc.driver.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import oracle.odi.jdbc.driver.xml.io.impl.ComplexFileInputPipeline;
import oracle.odi.jdbc.driver.xml.io.impl.ComplexFileToXmlInputStage;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;

import org.apache.commons.dbcp.DelegatingConnection;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A connection of the XML driver, on an internal in-memory database where the XML file (property
 * f or file) is loaded into a schema (property s or schema, else the file name). Each element
 * that has attributes, child elements or a sibling of its name gives a table named after it, with an &lt;ELT&gt;PK
 * column numbering its occurrences, an &lt;ELT&gt;ORDER column giving its position among its
 * parent's children, an &lt;PARENT&gt;FK column referencing its parent's occurrence, one column
 * per attribute and per other child element that holds only text, and an &lt;ELT&gt;_DATA column for its
 * own text.
 */
public class SnpsXmlConnection extends DelegatingConnection
{
    /**
     * Holds the schema name and file path given at creation; open is the only caller of the
     * private constructor, so this is never null.
     */
    private SnpsXmlSchemaManager mSchemaManager;

    private SnpsXmlConnection(Connection pInternalConnection, SnpsXmlSchemaManager pSchemaManager)
    {
        super(pInternalConnection);
        mSchemaManager = pSchemaManager;
    }

    /**
     * Adds the properties written after "?" in the URL, as key=value pairs separated by "&amp;".
     */
    public static void parseUrl(String pUrl, Properties pBasicProps) throws SQLException
    {
        // A URL without "?" adds nothing and leaves the properties as they were.
        int query = pUrl.indexOf('?');
        if (query < 0)
        {
            return;
        }
        for (String pair : pUrl.substring(query + 1).split("&"))
        {
            // Splits at the first "=", so "a=b=c" sets a to "b=c"; a key repeated later in the URL
            // overrides the earlier one.
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                pBasicProps.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
            else if (pair.length() > 0)
            {
                throw new SQLException("Bad property in XML driver URL: " + pair);
            }
        }
    }

    static SnpsXmlConnection open(Properties pProps) throws SQLException
    {
        // Short property names win over long ones, here and below.
        String file = pProps.getProperty("f", pProps.getProperty("file"));
        if (file == null)
        {
            throw new SQLException("The XML driver URL names no file (property f).");
        }
        String name = new File(file).getName();
        // Without s or schema, the name is the file name up to its first dot, in upper case, so
        // "/data/orders.v1.xml" gives ORDERS; "orders" with no dot gives ORDERS as well.
        String schema = pProps.getProperty("s", pProps.getProperty("schema",
                (name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name).toUpperCase()));
        // The database name comes from the schema, so every open of the same schema reaches the
        // same in-memory database; the DROP below clears what an earlier open loaded.
        Connection internal = DriverManager.getConnection("jdbc:hsqldb:mem:snpsxml_" + schema, "SA", "");
        try
        {
            Element root = readRoot(pProps, file);
            Map<String, Set<String>> tables = new LinkedHashMap<String, Set<String>>();
            // Every table and column must be known before the tables are created, because later
            // occurrences of an element can add columns the first one lacked.
            describe(root, null, tables);
            String quoted = "\"" + schema.toUpperCase() + "\"";
            Statement stmt = internal.createStatement();
            stmt.execute("DROP SCHEMA " + quoted + " IF EXISTS CASCADE");
            stmt.execute("CREATE SCHEMA " + quoted);
            for (Map.Entry<String, Set<String>> table : tables.entrySet())
            {
                StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(quoted).append(".\"").append(table.getKey()).append("\" (");
                String sep = "";
                for (String col : table.getValue())
                {
                    // Only the key columns are typed INTEGER. For a table ITEM under ORDERS, these
                    // are ITEMPK, ITEMORDER and ORDERSFK, the last because ORDERS is itself a
                    // table. Every other column is VARCHAR(4000).
                    boolean number = col.equals(table.getKey() + "PK") || col.equals(table.getKey() + "ORDER")
                            || (col.endsWith("FK") && tables.containsKey(col.substring(0, col.length() - 2)));
                    ddl.append(sep).append('"').append(col).append("\" ").append(number ? "INTEGER" : "VARCHAR(4000)");
                    sep = ", ";
                }
                stmt.execute(ddl.append(')').toString());
            }
            stmt.close();
            // The root has no parent, so it gets no FK column, and it is inserted with PK 1 and
            // ORDER 0; the empty map starts every table's key counter afresh.
            load(internal, quoted, root, null, 0, 0, tables, new HashMap<String, Integer>());
        }
        catch (SQLException e)
        {
            // The internal connection is closed on any failure, so a caller never receives a
            // half-loaded schema or an open connection it cannot reach.
            internal.close();
            throw e;
        }
        catch (Exception e)
        {
            internal.close();
            throw new SQLException("Cannot load XML file " + file + ": " + e.getMessage(), e);
        }
        return new SnpsXmlConnection(internal, new SnpsXmlSchemaManager(schema, file));
    }

    /**
     * The root element of the file. A file of an nXSD based connection (is_nxsd_based=true, the
     * complex file driver) is translated from its native format as the nXSD (property d or dtd)
     * describes it, with the root element re (or root_elt), else the schema's first global element.
     */
    private static Element readRoot(Properties pProps, String pFile) throws Exception
    {
        String nxsd = pProps.getProperty("d", pProps.getProperty("dtd"));
        // The native-format path is taken only when d or dtd is set and is_nxsd_based (or inxb) is
        // "true" in any case; otherwise the file is parsed as plain XML.
        if (nxsd == null || !"true".equalsIgnoreCase(pProps.getProperty("is_nxsd_based", pProps.getProperty("inxb"))))
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pFile)).getDocumentElement();
        }
        String rootName = pProps.getProperty("re", pProps.getProperty("root_elt"));
        if (rootName == null)
        {
            XMLSchema schema = new XSDBuilder().build(new InputSource(new File(nxsd).toURI().toString()));
            // Falls back to the first global element declared in the schema document for its own
            // target namespace.
            rootName = schema.getSchemaByTargetNS(schema.getSchemaTargetNS()).getElementSet()[0].getName();
        }
        InputStream data = new FileInputStream(pFile);
        ComplexFileToXmlInputStage stage = new ComplexFileToXmlInputStage(null, null, 0, new File(nxsd), data, rootName,
                pProps.getProperty("tt", pProps.getProperty("translator_type")));
        // The pipeline emits SAX events; routing them through an identity TransformerHandler into
        // a DOMResult builds the same kind of DOM tree that the plain-XML path returns.
        TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
        DOMResult result = new DOMResult();
        handler.setResult(result);
        new ComplexFileInputPipeline(data, stage).doProcess(handler);
        return ((Document) result.getNode()).getDocumentElement();
    }

    public SnpsXmlSchemaManager getSchemaManager()
    {
        return mSchemaManager;
    }

    /**
     * Uses the local name when the node has one, else the full tag name, in upper case; the same
     * name serves as a table name and as a column name.
     */
    private static String tableName(Element pElt)
    {
        return (pElt.getLocalName() != null ? pElt.getLocalName() : pElt.getTagName()).toUpperCase();
    }

    /**
     * Checks attributes, then element children, then same-named siblings. So in a parent holding
     * two b elements with only text, each b becomes its own row of table B instead of both writing
     * one column of the parent.
     */
    private static boolean isTable(Element pElt)
    {
        // Counts every attribute, including those attributeNames skips, so an element carrying
        // only a namespace declaration still becomes a table.
        if (pElt.getAttributes().getLength() > 0)
        {
            return true;
        }
        for (Node child = pElt.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
            {
                return true;
            }
        }
        for (Node sibling = pElt.getParentNode().getFirstChild(); sibling != null; sibling = sibling.getNextSibling())
        {
            if (sibling != pElt && sibling instanceof Element && tableName((Element) sibling).equals(tableName(pElt)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins only the element's direct text and CDATA children and trims the result, so text inside
     * nested elements is ignored and whitespace-only content counts as empty.
     */
    private static String text(Element pElt)
    {
        StringBuilder text = new StringBuilder();
        for (Node child = pElt.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                text.append(child.getNodeValue());
            }
        }
        return text.toString().trim();
    }

    private static List<String> attributeNames(Element pElt)
    {
        List<String> names = new ArrayList<String>();
        NamedNodeMap attrs = pElt.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Attr attr = (Attr) attrs.item(i);
            // Namespace declarations and schema-instance attributes such as xsi:type give no
            // column.
            if (!attr.getName().startsWith("xmlns") && !"http://www.w3.org/2001/XMLSchema-instance".equals(attr.getNamespaceURI()))
            {
                names.add(attr.getName());
            }
        }
        return names;
    }

    /**
     * Collects the tables and their columns from the element and its descendants.
     */
    private static void describe(Element pElt, String pParentTable, Map<String, Set<String>> pTables)
    {
        // One table per element name, shared by occurrences under different parents; each distinct
        // parent name adds its own FK column to it.
        String table = tableName(pElt);
        Set<String> cols = pTables.get(table);
        if (cols == null)
        {
            // The linked set keeps columns in first-seen order, key columns first, and ignores
            // repeats across occurrences.
            cols = new LinkedHashSet<String>();
            cols.add(table + "PK");
            cols.add(table + "ORDER");
            pTables.put(table, cols);
        }
        if (pParentTable != null)
        {
            cols.add(pParentTable + "FK");
        }
        for (String attr : attributeNames(pElt))
        {
            cols.add(attr.toUpperCase());
        }
        if (text(pElt).length() > 0)
        {
            cols.add(table + "_DATA");
        }
        for (Node child = pElt.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
            {
                if (isTable((Element) child))
                {
                    describe((Element) child, table, pTables);
                }
                else
                {
                    // A text-only child becomes a column of this table named after the child; a
                    // repeated or structured child recurses instead.
                    cols.add(tableName((Element) child));
                }
            }
        }
    }

    /**
     * Inserts the occurrence of the element, then those of its descendants.
     */
    private static void load(Connection pConnection, String pSchema, Element pElt, String pParentTable, int pParentPK, int pOrder,
            Map<String, Set<String>> pTables, Map<String, Integer> pLastPKs) throws SQLException
    {
        String table = tableName(pElt);
        Integer last = pLastPKs.get(table);
        // Keys count per table from 1 across the whole load, so the third ITEM anywhere in the
        // file gets ITEMPK 3, whatever its parent.
        int pk = last == null ? 1 : last + 1;
        pLastPKs.put(table, pk);
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put(table + "PK", pk);
        values.put(table + "ORDER", pOrder);
        if (pParentTable != null)
        {
            values.put(pParentTable + "FK", pParentPK);
        }
        for (String attr : attributeNames(pElt))
        {
            // Attribute and child columns are written upper-cased to match the names describe
            // created.
            values.put(attr.toUpperCase(), pElt.getAttribute(attr));
        }
        if (text(pElt).length() > 0)
        {
            values.put(table + "_DATA", text(pElt));
        }
        List<Element> subTables = new ArrayList<Element>();
        for (Node child = pElt.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
            {
                if (isTable((Element) child))
                {
                    subTables.add((Element) child);
                }
                else
                {
                    // If a column name is used twice in one element, as by an attribute and a
                    // text-only child of that name, the later value replaces the earlier one in
                    // the map.
                    values.put(tableName((Element) child), text((Element) child));
                }
            }
        }
        StringBuilder cols = new StringBuilder();
        StringBuilder params = new StringBuilder();
        // Only the columns this occurrence has are listed, so columns it lacks stay null in its
        // row.
        for (String col : values.keySet())
        {
            cols.append(cols.length() == 0 ? "" : ", ").append('"').append(col).append('"');
            params.append(params.length() == 0 ? "?" : ", ?");
        }
        PreparedStatement stmt = pConnection.prepareStatement("INSERT INTO " + pSchema + ".\"" + table + "\" (" + cols + ") VALUES (" + params + ")");
        try
        {
            int i = 1;
            for (Object value : values.values())
            {
                stmt.setObject(i++, value);
            }
            stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
        // Children are inserted after their parent row, and ORDER counts only the children that
        // became rows, from 0.
        for (int i = 0; i < subTables.size(); i++)
        {
            load(pConnection, pSchema, subTables.get(i), table, pk, i, pTables, pLastPKs);
        }
    }

    /**
     * These JDBC methods are forwarded directly to the internal connection.
     */
    public void setSchema(String pSchema) throws SQLException
    {
        getDelegate().setSchema(pSchema);
    }

    public String getSchema() throws SQLException
    {
        return getDelegate().getSchema();
    }

    public void abort(Executor pExecutor) throws SQLException
    {
        getDelegate().abort(pExecutor);
    }

    public void setNetworkTimeout(Executor pExecutor, int pMilliseconds) throws SQLException
    {
        getDelegate().setNetworkTimeout(pExecutor, pMilliseconds);
    }

    public int getNetworkTimeout() throws SQLException
    {
        return getDelegate().getNetworkTimeout();
    }
}
