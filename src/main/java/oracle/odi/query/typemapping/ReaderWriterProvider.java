package oracle.odi.query.typemapping;

import oracle.odi.query.JDBCTemplate;

/** Chooses the result set reader and prepared statement writer for a source and target driver type. */
public class ReaderWriterProvider {

    private JDBCTemplate.JDBCDriverType mSrcDbType;
    private JDBCTemplate.JDBCDriverType mTrgDbType;
    private IResultSetReader mReader;
    private IPreparedStatementWriter mWriter;

    /**
     * Constructor for a source and a target dbType.
     * 
     * @param pSrcDbType the source dbType
     * @param pTrgDbType the target dbType
     */
    public ReaderWriterProvider(final JDBCTemplate.JDBCDriverType pSrcDbType,
        final JDBCTemplate.JDBCDriverType pTrgDbType) {
        mSrcDbType = pSrcDbType;
        mTrgDbType = pTrgDbType;
        // Both constructors choose the reader and writer once; the objects are fixed for the life
        // of the provider.
        setReaderWriter();
    }

    /**
     * Constructor for a source dbType only; the target dbType is left null.
     * @param pSrcDbType the source dbType
     */
    public ReaderWriterProvider(final JDBCTemplate.JDBCDriverType pSrcDbType) {
        mSrcDbType = pSrcDbType;
        // A null target never equals a non-null source, so an ORACLE source still gets
        // OracleToJDBCReader. The writer defaults to PassThroughWriter.
        mTrgDbType = null;
        setReaderWriter();
    }

    /** Method is used to get source dbType.
     * @return the JDBCDriverType type
     */
    public JDBCTemplate.JDBCDriverType getSourceDatabaseType() {
        return mSrcDbType;
    }

    /** Method is used to get target dbType.
     * @return the JDBCDriverType type
     */
    public JDBCTemplate.JDBCDriverType getTargetDatabaseType() {
        return mTrgDbType;
    }

    /** Method is used to get the ResultSetReader object.
     * @return IResultSetReader reader type
     */
    public IResultSetReader getResultSetReader() {
        return mReader;
    }

    /** Method is used to get the IPreparedStatementWriter object.
     * @return IPreparedStatementWriter writer type
     */
    public IPreparedStatementWriter getPreparedStatementWriter() {
        return mWriter;
    }

    private void setReaderWriter() {
        /*
         * The reader depends on the source type
         */
        if (mSrcDbType == mTrgDbType) {
            mReader = new PassThroughReader();
        } else if (mSrcDbType == JDBCTemplate.JDBCDriverType.ORACLE) {
            mReader = new OracleToJDBCReader();
        } else {
            mReader = new PassThroughReader();
        }

        /*
         * The writer depends on the target type; default is PassThroughWriter
         */
        if (JDBCTemplate.JDBCDriverType.ODI_FILE.equals(mTrgDbType)) {
            mWriter = new PassThroughWriterType();
        } else if (mTrgDbType == JDBCTemplate.JDBCDriverType.ORACLE) {
            mWriter = new OracleToJDBCWriter();
        } else if (mTrgDbType == JDBCTemplate.JDBCDriverType.POSTGRESQL) {
            mWriter = new PostgreSQLWriter();
        } else {
            mWriter = new PassThroughWriter();
        }
    }

}
