package oracle.odi.query.typemapping;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This is the pass through reader class which does not contain any custom implementation for  
 * <code>IResultSetReader</code>.<br/>
 * <br/>
 * The default body provided will be simply calling the methods of the result set
 * (<code>ResultSet.getXXX()</code>).
 */
public class PassThroughReader implements IResultSetReader {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue(final ResultSet pRs, final int pPos, final int pType) throws SQLException {
        // pType is ignored, so the driver's default mapping decides the returned class.
        return pRs.getObject(pPos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getValue(final ResultSet pRs, final String pColLabel, final int pType) throws SQLException {
        // The label is resolved to a position so that subclasses only need to override the
        // positional getValue.
        return getValue(pRs, pRs.findColumn(pColLabel), pType);
    }
}
