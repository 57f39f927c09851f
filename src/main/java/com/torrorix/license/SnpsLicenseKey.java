/*
 * Holds one license key: its type code, limit value, current value and action code. check compares
 * the current value with the limit in the way the type requires, and handleExpiredKey turns a
 * violation into an exception chosen by the action. Counter changes go through setCounterValue,
 * which runs check, while setCurrentDate only stores today's date.
 */
package com.torrorix.license;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SnpsLicenseKey implements Serializable
{
	private static final long serialVersionUID = -8206177248823653977L;
	private String CurrentValue = "";
    private String LKey = "";
    private String LValue = "";
    private String LType = "";
    private String LAction = "";

    public SnpsLicenseKey()
    {
    }

    public SnpsLicenseKey(String pLType, String pLKey, String pLValue, String pLAction)
    {
        setLAction(pLAction);
        setLKey(pLKey);
        setLType(pLType);
        setLValue(pLValue);
    }

    /**
     * Type "C" is a counter, "D" a date and "V" a fixed value; any other type code skips checking.
     * A null type throws NullPointerException.
     */
    public void check()
        throws SnpsLicenseWarningException, SnpsLicenseFatalException
    {
        if (getLType().equals("C"))
            checkCounter();
        else
        if (getLType().equals("D"))
            checkDate();
        else
        if (getLType().equals("V"))
            checkConstant();
    }

    /**
     * A null current value raises NullPointerException, which is caught, so the check passes. A
     * current value that differs from the limit counts as a violation.
     */
    private void checkConstant()
        throws SnpsLicenseWarningException, SnpsLicenseFatalException
    {
        try
        {
        	if (!getCurrentValue().equals(getLValue()))
        		handleExpiredKey();
        }
        catch (NullPointerException e)
        {
        }
    }

    /**
     * A limit that isn't an integer counts as a violation. A current value that isn't an integer
     * is ignored. Example: with limit "10", current "11" violates and current "10" passes.
     */
    private void checkCounter()
        throws SnpsLicenseWarningException, SnpsLicenseFatalException
    {
        int limit;
        try
        {
            limit = Integer.parseInt(getLValue());
        }
        catch (NumberFormatException e)
        {
            handleExpiredKey();
            return;
        }
        try
        {
            //test whether the counter limit is exceeded
            if (Integer.parseInt(getCurrentValue()) > limit)
                handleExpiredKey();
        }
        catch (NumberFormatException e)
        {
        }
    }

    /**
     * Both dates are parsed with the same format. The comparison is strict, so a current date
     * equal to the limit passes. An unparseable limit is a violation, and an unparseable current
     * value is ignored.
     */
    private void checkDate()
        throws SnpsLicenseWarningException, SnpsLicenseFatalException
    {
        DateFormat df = getDateFormat();
        long limit;
        try
        {
            limit = df.parse(getLValue()).getTime();
        }
        catch (ParseException e)
        {
            handleExpiredKey();
            return;
        }
        try
        {
            //test whether the limit date is exceeded
            if (df.parse(getCurrentValue()).getTime() > limit)
            {
                handleExpiredKey();
            }
        }
        catch (ParseException e)
        {
        }
    }

    /**
     * A current value that isn't an integer throws NumberFormatException here before any check
     * runs.
     */
    public void decrementCounter()
        throws SnpsLicenseWarningException, SnpsLicenseFatalException
    {
        setCounterValue(Integer.parseInt(getCurrentValue()) - 1);
    }

    public String getCurrentValue()
    {
        return CurrentValue;
    }

    /**
     * A new formatter is made on each call, so no formatter instance is shared between callers.
     */
    public DateFormat getDateFormat()
    {

        DateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        return df;
    }

    public String getLAction()
    {
        return LAction;
    }

    public String getLKey()
    {
        return LKey;
    }

    public String getLType()
    {
        return LType;
    }

    public String getLValue()
    {
        return LValue;
    }

    /**
     * Action "S" throws the fatal exception and "W" the warning. With any other action the
     * violation is dropped without notice.
     */
    protected void handleExpiredKey()
        throws SnpsLicenseWarningException, SnpsLicenseFatalException
    {
        String violated = "The license key " + getLKey() + " is violated";
        if (getLAction().equals("S"))
            throw new SnpsLicenseFatalException(violated);
        else
        if (getLAction().equals("W"))
            throw new SnpsLicenseWarningException(violated);
    }

    public void incrementCounter()
        throws SnpsLicenseWarningException, SnpsLicenseFatalException
    {
        setCounterValue(Integer.parseInt(getCurrentValue()) + 1);
    }

    /**
     * The new value is stored before check runs, so it stays set even when check throws.
     */
    public void setCounterValue(int pNewValue)
        throws SnpsLicenseWarningException, SnpsLicenseFatalException
    {
        setCurrentValue(String.valueOf(pNewValue));
        check();
    }

    /**
     * No check runs here; a caller must call check to test the date against its limit.
     */
    public void setCurrentDate()
        throws SnpsLicenseWarningException, SnpsLicenseFatalException
    {
        setCurrentValue(getDateFormat().format(new Date(System.currentTimeMillis())));
    }

    public void setCurrentValue(String newCurrentValue)
    {
        CurrentValue = newCurrentValue;
    }

    public void setLAction(String newLAction)
    {
        LAction = newLAction;
    }

    public void setLKey(String newLKey)
    {
        LKey = newLKey;
    }

    public void setLType(String newLType)
    {
        LType = newLType;
    }

    public void setLValue(String newLValue)
    {
        LValue = newLValue;
    }

}
