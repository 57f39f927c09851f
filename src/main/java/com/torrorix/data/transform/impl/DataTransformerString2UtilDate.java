package com.torrorix.data.transform.impl;

import com.torrorix.data.transform.IDataTransformer;
import com.torrorix.data.transform.exceptions.DataTransformationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts a text to a java.util.Date and back, with a SimpleDateFormat pattern.
 */
public class DataTransformerString2UtilDate implements IDataTransformer {

    private String mPattern;

    /**
     * @param pPattern the SimpleDateFormat pattern, for example yyyy-MM-dd'T'HH:mm:ss.SSS.
     */
    public DataTransformerString2UtilDate(String pPattern) {
        mPattern = pPattern;
    }

    public Object to(Object pValue) throws DataTransformationException {
        if (pValue == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat on each call, since one instance must not be shared between
            // threads. Parsing is lenient, uses the default time zone and ignores any text after
            // the match.
            return new SimpleDateFormat(mPattern).parse(pValue.toString());
        } catch (ParseException e) {
            throw new DataTransformationException("Not a date of format " + mPattern + ": " + pValue, e);
        }
    }

    /**
     * @return the date as a text.
     */
    public Object from(Object pDate) throws DataTransformationException {
        if (pDate == null) {
            return null;
        }
        if (!(pDate instanceof Date)) {
            throw new DataTransformationException("Not a date: " + pDate);
        }
        // Formats in the default time zone, with the same pattern that to parses.
        return new SimpleDateFormat(mPattern).format((Date) pDate);
    }
}
