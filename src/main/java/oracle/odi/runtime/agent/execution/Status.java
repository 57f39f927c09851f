/*
 * Six single-letter status codes. forString maps an exact one-letter string to its constant and
 * throws IllegalArgumentException for anything else, including null or lowercase.
 */
package oracle.odi.runtime.agent.execution;

public enum Status
{
	D, E, M, R, W, A;

	public static Status forString(String s)
	{
		if ("D".equals(s))
			return Status.D;
		if ("E".equals(s))
			return Status.E;
		if ("M".equals(s))
			return Status.M;
		if ("R".equals(s))
			return Status.R;
		if ("W".equals(s))
			return Status.W;
		if ("A".equals(s))
			return Status.A;

		throw new IllegalArgumentException("No constant defined for value: "
				+ s);
	}
}
