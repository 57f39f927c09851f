package com.torrorix.jdbc.driver.file;

/**
 * The description of a column of a file: its name and, in a fixed width file, its offset in the
 * line (from 1) and its length.
 */
public class ColDesc
{
    private String mColName;
    /**
     * Counted from 1; zero until set, as in a delimited file.
     */
    private int mOffset;
    /**
     * Zero until set. In a fixed width file it pads and cuts every written field and bounds every
     * read one.
     */
    private int mLength;

    public ColDesc(String pColName)
    {
        mColName = pColName;
    }

    public String getColName()
    {
        return mColName;
    }

    public int getOffset()
    {
        return mOffset;
    }

    public void setOffset(int pOffset)
    {
        mOffset = pOffset;
    }

    public int getLength()
    {
        return mLength;
    }

    public void setLength(int pLength)
    {
        mLength = pLength;
    }
}
