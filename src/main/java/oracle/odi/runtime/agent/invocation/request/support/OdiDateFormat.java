/*
 * Formats a Date with a zone-offset pattern and parses either that form or a space-separated
 * timestamp, choosing the parser by whether the text holds a T. Each instance builds its
 * formatters on first use and then reuses them.
 */
package oracle.odi.runtime.agent.invocation.request.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OdiDateFormat
{
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss.S";
    
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimestampFormat;
    
    public String format(final Date pDate) {
        return getDateFormat().format(pDate);
    }

    /**
     * A T anywhere in the text selects the date pattern. Null text throws NullPointerException,
     * and a ParseException from either parser reaches the caller.
     */
    public Date parse(String pDateStr) throws ParseException {
        // Values without the 'T' separator are read as timestamps
        if (!pDateStr.contains("T")) {
            return getTimestampFormat().parse(pDateStr);
        }        
        return getDateFormat().parse(pDateStr);
    }

    private SimpleDateFormat getDateFormat()
    {
        if (mDateFormat == null) {
            mDateFormat = new SimpleDateFormat(DATE_PATTERN);
        }
        return mDateFormat;
    }
    
    private SimpleDateFormat getTimestampFormat()
    {
        if (mTimestampFormat == null) {
            mTimestampFormat = new SimpleDateFormat(TIMESTAMP_PATTERN);
        }
        return mTimestampFormat;
    }

    /**
     * Returns a new instance on every call; the timestamp parser is still built lazily.
     */
    public static OdiDateFormat getOdiDateFormat() {
        final OdiDateFormat df = new OdiDateFormat();
        // Pre-initialises the date format
        df.getDateFormat();
        return df;
    }

}
