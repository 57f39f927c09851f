/*
 * Holds a source column's name, type code and position, all set once in the constructor.
 */
package oracle.odi.query;

public class SourceColumn {

	private String mName;
	private int mType;
	private int mPos;
	public SourceColumn(String pName, int pType, int pPos) {
		mName = pName;
		mType = pType;
		mPos = pPos;
	}

	public String getName() {
		return mName;
	}

	public int getPos() {
		return mPos;
	}

	public int getType() {
		return mType;
	}
}
