package com.torrorix.jdbc.driver.file;

import java.sql.SQLException;

/**
 * Reads the description of a file from the comment that follows a statement of the file driver:
 * between $$SNPS_START_KEY and $$SNPS_END_KEY, entries separated by SNP$CR, a DWG_TABLE entry
 * followed by the KEY=VALUE entries of the file (TABLE_NAME, LOAD_FILE, FILE_FORMAT,
 * FILE_SEP_FIELD, FILE_SEP_LINE, FILE_FIRST_ROW, FILE_ENC_FIELD) and, for each column, a DWG_COL
 * entry followed by its entries (COL_NAME, LINE_OFFSET, LENGTH). Separators are written as
 * characters or as 0x followed by the hexadecimal code of each character.
 */
public class FileMetaDataExtractor
{
    public static final String START_KEY = "$$SNPS_START_KEY";
    public static final String END_KEY = "$$SNPS_END_KEY";
    public static final String SEP = "SNP$CR";

    public TableDesc buildTableDescFromRequestSQLExceptionOnly(String pRequest) throws SQLException
    {
        int start = pRequest.indexOf(START_KEY);
        int end = pRequest.indexOf(END_KEY);
        // Both keys are required, the end after the start. Only the first occurrence of each
        // counts.
        if (start < 0 || end < start)
        {
            throw new SQLException("No file description in the statement: " + pRequest);
        }
        TableDesc table = new TableDesc();
        ColDesc col = null;
        // split takes a regex, so the $ of SNP$CR is escaped.
        for (String entry : pRequest.substring(start + START_KEY.length(), end).split("SNP\\$CR"))
        {
            // DWG_COL closes the current column. COL_NAME must be a column's first entry, or its
            // LINE_OFFSET and LENGTH are dropped.
            if (entry.trim().equals("DWG_COL"))
            {
                col = null;
                continue;
            }
            int eq = entry.indexOf('=');
            // Entries without =, such as DWG_TABLE, are skipped.
            if (eq < 0)
            {
                continue;
            }
            String key = entry.substring(0, eq).trim();
            // The value is kept untrimmed for separators and the enclosing text, where white space
            // counts.
            String value = entry.substring(eq + 1);
            // Columns are listed in the order of their COL_NAME entries.
            if (key.equals("COL_NAME"))
            {
                col = new ColDesc(value.trim());
                table.getColLst().add(col);
            }
            else if (key.equals("LINE_OFFSET") && col != null)
            {
                // A non-numeric value throws NumberFormatException.
                col.setOffset(Integer.parseInt(value.trim()));
            }
            else if (key.equals("LENGTH") && col != null)
            {
                col.setLength(Integer.parseInt(value.trim()));
            }
            else if (key.equals("TABLE_NAME"))
            {
                table.setTableName(value.trim());
            }
            else if (key.equals("LOAD_FILE"))
            {
                table.setLoadFile(value.trim());
            }
            else if (key.equals("FILE_FORMAT") && value.trim().length() > 0)
            {
                table.setFormat(value.trim());
            }
            else if (key.equals("FILE_SEP_FIELD") && value.length() > 0)
            {
                // An empty value leaves the separator as it was.
                table.setFieldSep(decode(value));
            }
            else if (key.equals("FILE_SEP_LINE") && value.length() > 0)
            {
                table.setLineSep(decode(value));
            }
            else if (key.equals("FILE_FIRST_ROW") && value.trim().length() > 0)
            {
                table.setFirstRow(Integer.parseInt(value.trim()));
            }
            else if (key.equals("FILE_ENC_FIELD"))
            {
                // Set even when empty.
                table.setEncField(value);
            }
        }
        return table;
    }

    /**
     * "0x003A" gives ":", "0x000D0x000A" gives a carriage return and a line feed.
     */
    private static String decode(String pValue)
    {
        // A value not starting with 0x is taken as literal text.
        if (!pValue.startsWith("0x"))
        {
            return pValue;
        }
        StringBuilder text = new StringBuilder();
        // Each code runs up to the next 0x. Example: "0x90x41" gives a tab, then A.
        for (String code : pValue.substring(2).split("0x"))
        {
            text.append((char) Integer.parseInt(code, 16));
        }
        return text.toString();
    }
}
