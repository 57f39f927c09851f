package oracle.odi.core.persistence.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.OdiInstance;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

/**
 * Utility to gather statistics info about the sequences used by the ODI repositories.
 * This class accesses the tables directly, a .close() is not necessary, as there is no cache.
 * 
 *
 */
public class SequenceStatistics
{
    
    private OdiInstance mOdiInstance;
    
    private class SequenceInfoRowMapper implements RowMapper 
    {
        @Override
        public Object mapRow( ResultSet pResultset, int pIndex )
            throws SQLException
        {
            // Rows come from SNP_ENT_ID on the master and SNP_ID on the work repository; both
            // queries alias the same two columns, so one mapper serves both.
            String sequenceName = pResultset.getString("ID_TBL");
            // ID_NEXT is read as the last value used by the sequence; a SQL NULL reads as 0.
            long lastValue = pResultset.getLong("ID_NEXT");
            return new SequenceInfo(sequenceName, lastValue);
        }
        
    }
    
    /**
     * Immutable snapshot of one sequence row taken at query time; it is not refreshed if the table
     * changes later.
     */
    public static class SequenceInfo
    {
        private long mLastValue;
        private String mSequenceName;
        
        private SequenceInfo(String pSequenceName, long pLastValue)
        {
            mSequenceName = pSequenceName;
            mLastValue = pLastValue;
        }
        
        /**
         * The last value stored for the sequence. 
         * @return the value
         */
        public long getLastValue()
        {
            return mLastValue;
        }
        
        /**
         * Max value for the sequence before it cannot be used anymore
         * @return the max value, or null if there is none
         */
        public Long getMaxValue()
        {
            // SNP_VAR_DATA ids have no ceiling, so their use ratio is always 0 and the threshold
            // filter keeps them only for thresholds of 0 or less.
            if (mSequenceName.equals("SNP_VAR_DATA"))
            {
                return null; // no max for these ids
            }
            
            // Every branch that returns a bound returns Long.MAX_VALUE - 1, so the name checks
            // only separate SNP_VAR_DATA from the rest.
            if (mSequenceName.equals("SNP_SESSION") || mSequenceName.equals("SNP_EXP_TXT_HEADER"))
            {
                return 9223372036854775806l;
            }
            
            return 9223372036854775806l;
        }
        
        /**
         * Current sequence table name
         * @return a valid sequence name
         */
        public String getSequenceName()
        {
            return mSequenceName;
        }
        
        /**
         * The ratio (lastvalue/maxvalue) when a maxvalue exists
         * @return 0 if no max value exists
         */
        public double getUseRatio()
        {
            Long maxValue = getMaxValue();
            if (maxValue == null)
            {
                return 0d;
            }
            // The product is taken in double before dividing so the long division does not
            // truncate to 0; for example a last value of 4611686018427387903 gives a ratio of
            // about 0.5.
            return (mLastValue*1.0d) / maxValue;
        }
        
        @Override
        public String toString()
        {
            // MessageFormat applies locale number formatting, so the long values appear with
            // grouping separators.
            return MessageFormat.format(
                                        "SequenceInfo [SequenceName={0}, LastValue={1}, MaxValue={2}, UseRatio={3}]", 
                                        mSequenceName, mLastValue, getMaxValue(), getUseRatio()
                                        );
        }
    }
    
    public SequenceStatistics(OdiInstance pOdiInstance)
    {
        // Fails fast with IllegalArgumentException so a null instance is never dereferenced later
        // in a query.
        Assert.notNull(pOdiInstance, "OdiInstance is mandatory");
        mOdiInstance = pOdiInstance;
    }
    
    /**
     * Get all the repositories sequences infos
     * 
     * @return gets all sequences info from all type repositories.
     */
    public Collection<SequenceInfo> getSequencesInfos()
    {
        // One stateless mapper instance is reused for both repositories.
        RowMapper rowMapper = new SequenceInfoRowMapper();
        
        JdbcTemplate masterTemplate = new JdbcTemplate(mOdiInstance.getMasterRepository().getDataSource());
        // The master repository is always queried; the returned list is mutable and is extended
        // below with the work repository rows.
        List<SequenceInfo> result = masterTemplate.query("SELECT ID_TBL, ID_NEXT FROM SNP_ENT_ID", 
                                                   rowMapper);
        
        // Without an attached work repository only master sequences are reported.
        if (mOdiInstance.getWorkRepository() != null)
        {
            JdbcTemplate workTemplate = new JdbcTemplate(mOdiInstance.getWorkRepository().getDataSource());
            // Work rows are appended after master rows, so the collection is ordered master first.
            result.addAll(workTemplate.query("SELECT ID_TBL, ID_NEXT FROM SNP_ID", 
                                                   rowMapper));
        }
        return result;
    }

    /**
     * Get sequences infos which ratio (when there is a max value) is above the threshold
     * @param pRatioThreshold minimum use ratio of the returned sequences
     */
    @SuppressWarnings("unchecked")
    public Collection<SequenceInfo> getSequencesInfos(final double pRatioThreshold)
    {
        // A fresh list is built on every call, so filtering it in place does not affect other
        // callers.
        Collection<SequenceInfo> sequenceInfos = getSequencesInfos();
        // CollectionUtils.filter removes non-matching elements from the collection itself rather
        // than returning a copy.
        CollectionUtils.filter(sequenceInfos, new Predicate() {
            
            @Override
            public boolean evaluate( Object pSequenceInfo )
            {
                // The comparison is inclusive, so a threshold of 0 keeps every sequence, including
                // those without a max value.
                return ((SequenceInfo)pSequenceInfo).getUseRatio() >= pRatioThreshold;
            }
        });
        return sequenceInfos;
    }
}
