/*
 * Holds one column definition used to write DDL and to compare models; every value except the
 * comment is set at construction.
 */
package com.torrorix.rdb.model;

/**
 * A column of a relational table: its name, its JDBC type and type name, its length, scale,
 * nullability and comment.
 */
public class SnpsRDBColumn
{
    private String mColName;
    private int mDataType;
    private String mTypeName;
    /**
     * With a length of zero or less, SnpsRDBHelper writes the type name alone; the scale is
     * written only when both the length and the scale are above zero.
     */
    private int mLength;
    private int mScale;
    private boolean mNullable = true;
    private String mComment;

    public SnpsRDBColumn(String pColName, int pDataType, String pTypeName, int pLength, int pScale, boolean pNullable)
    {
        mColName = pColName;
        mDataType = pDataType;
        mTypeName = pTypeName;
        mLength = pLength;
        mScale = pScale;
        mNullable = pNullable;
    }

    public String getColName()
    {
        return mColName;
    }

    public int getDataType()
    {
        return mDataType;
    }

    public String getTypeName()
    {
        return mTypeName;
    }

    public int getLength()
    {
        return mLength;
    }

    public int getScale()
    {
        return mScale;
    }

    public boolean isNullable()
    {
        return mNullable;
    }

    public String getComment()
    {
        return mComment;
    }

    public void setComment(String pComment)
    {
        mComment = pComment;
    }

    @Override
    public String toString()
    {
        // Returns only the name, so lists of columns print as their names.
        return mColName;
    }
}
