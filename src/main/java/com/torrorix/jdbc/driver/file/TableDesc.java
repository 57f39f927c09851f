package com.torrorix.jdbc.driver.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The description of a file read or written as a table: its name, its file, its format (D for
 * delimited, F for fixed width), its field and line separators, the number of heading lines to
 * skip, the field enclosure and its columns in order.
 */
public class TableDesc
{
    private String mTableName;
    private String mLoadFile;
    private String mFormat = "D";
    private String mFieldSep = ",";
    private String mLineSep = "\n";
    private int mFirstRow;
    private String mEncField = "";
    private Vector<ColDesc> mColLst = new Vector<ColDesc>();

    public String getTableName()
    {
        return mTableName;
    }

    public void setTableName(String pTableName)
    {
        mTableName = pTableName;
    }

    public String getLoadFile()
    {
        return mLoadFile;
    }

    public void setLoadFile(String pLoadFile)
    {
        mLoadFile = pLoadFile;
    }

    public boolean isFixed()
    {
        // Any format other than "F", null included, is read as delimited.
        return "F".equals(mFormat);
    }

    public void setFormat(String pFormat)
    {
        mFormat = pFormat;
    }

    public String getFieldSep()
    {
        return mFieldSep;
    }

    public void setFieldSep(String pFieldSep)
    {
        mFieldSep = pFieldSep;
    }

    public String getLineSep()
    {
        return mLineSep;
    }

    public void setLineSep(String pLineSep)
    {
        mLineSep = pLineSep;
    }

    public int getFirstRow()
    {
        return mFirstRow;
    }

    public void setFirstRow(int pFirstRow)
    {
        mFirstRow = pFirstRow;
    }

    public String getEncField()
    {
        return mEncField;
    }

    public void setEncField(String pEncField)
    {
        mEncField = pEncField;
    }

    /**
     * The list itself is returned, so changes made by a caller change the table's columns, whose
     * order is the order of fields in a line.
     */
    public Vector<ColDesc> getColLst()
    {
        return mColLst;
    }

    /**
     * @return the column of that name (ignoring case), or null
     */
    public ColDesc getCol(String pColName)
    {
        // A null name matches no column, since equalsIgnoreCase returns false for null.
        for (ColDesc col : mColLst)
        {
            if (col.getColName().equalsIgnoreCase(pColName))
            {
                return col;
            }
        }
        return null;
    }

    public int getColIndex(String pColName)
    {
        // Gives -1 when no column has that name.
        return mColLst.indexOf(getCol(pColName));
    }

    /**
     * @return the fields of a line of a delimited file, split on the field separator except inside
     *         a field that starts with the field enclosure, up to the next enclosure; the enclosures
     *         are removed
     */
    public String[] splitFields(String pLine)
    {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean enclosed = false;
        for (int i = 0; i < pLine.length();)
        {
            // An empty enclosure turns quoting off. An enclosure opens only at the start of a
            // field, so one in mid-field is kept as text: with "," and a double quote, "a,b",c
            // gives a,b and c, while x"y,z gives x"y and z.
            if (mEncField.length() > 0 && pLine.startsWith(mEncField, i) && (enclosed || field.length() == 0))
            {
                enclosed = !enclosed;
                i += mEncField.length();
            }
            else if (!enclosed && pLine.startsWith(mFieldSep, i))
            {
                fields.add(field.toString());
                field.setLength(0);
                i += mFieldSep.length();
            }
            else
            {
                field.append(pLine.charAt(i++));
            }
        }
        // The last field is always added, even when empty: "a," gives "a" and "", and an empty
        // line gives one empty field.
        fields.add(field.toString());
        return fields.toArray(new String[fields.size()]);
    }
}
