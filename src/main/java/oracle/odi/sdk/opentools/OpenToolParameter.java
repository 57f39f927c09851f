package oracle.odi.sdk.opentools;

/**
 * OpenToolParameter.java
 * OpenTool Parameter: a code (which is also its name), a help text, whether it is mandatory, and
 * its value.<br>
 *
 */
public class OpenToolParameter implements IOpenToolParameter
{
	private String mCode;
	private String mName;
	private String mHelp;
	private boolean mMandatory;
	/**
	 * mValue stays null until it is set. Nothing here checks it against mMandatory.
	 */
	private Object mValue;

	public OpenToolParameter(String pCode)
	{
		mCode = pCode;
		// The name starts out equal to the code. setCode does not change the name, so the two can
		// differ afterwards.
		mName = pCode;
	}

	public String getCode()
	{
		return mCode;
	}

	public void setCode(String code)
	{
		mCode = code;
	}

	public String getHelp()
	{
		return mHelp;
	}

	public void setHelp(String help)
	{
		mHelp = help;
	}

	public boolean isMandatory()
	{
		return mMandatory;
	}

	public void setMandatory(boolean isMandatory)
	{
		mMandatory = isMandatory;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public Object getValue()
	{
		return mValue;
	}

	public void setValue(Object value)
	{
		mValue = value;
	}
}
