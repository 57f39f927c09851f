/*
 * Fixed set of text origins. Each is built from a row of the SnpMorigTxt description table chosen
 * by index, and holds that index as its numeric id with a name, a table name and a column name.
 * The constructors are private, so only the six static constants exist. MasterText stores
 * getIOrigTxt to tag each text.
 */
package oracle.odi.domain.texts;

import com.torrorix.dwg.dbobj.SnpMorigTxt;

/**
 * Sequence of original master text.
 * 
 * @see SnpMorigTxt
 *  
 */
public class MasterTextOrig {
	public static final MasterTextOrig ACTION_DESCRIPTION = new MasterTextOrig(1);

	public static final MasterTextOrig JNDI_URL = new MasterTextOrig(7);

	public static final MasterTextOrig JDBC_URL = new MasterTextOrig(6);

	public static final MasterTextOrig WS_BASE_URL = new MasterTextOrig(12);

	public static final MasterTextOrig OPEN_TOOL_CLASS_NAME = new MasterTextOrig(14);

	public static final MasterTextOrig USER_DESC = new MasterTextOrig(13);

	//
	// Attributes
	//

	/**
	 * Identifier of the original text
	 */
	private Number iOrigTxt;

	/**
	 * Name of the original text
	 */
	private String name;

	private String snpsTable;

	private String snpsCol;

	//
	// Constructors
	//

	private MasterTextOrig(int pMOrigTxtIndex) {
		// The index becomes the id, and columns 0, 1 and 2 of the chosen row supply the name,
		// table and column; an index outside the table would fail during class initialization.
		this(Integer.valueOf(pMOrigTxtIndex),
				SnpMorigTxt.ALL_ORIG_TXT_DESCRIPTIONS[pMOrigTxtIndex][0],
				SnpMorigTxt.ALL_ORIG_TXT_DESCRIPTIONS[pMOrigTxtIndex][1],
				SnpMorigTxt.ALL_ORIG_TXT_DESCRIPTIONS[pMOrigTxtIndex][2]);
	}

	private MasterTextOrig(Number pOrigTxt, String pName,
			String pSnpsTable, String pSnpsCol) {
		this.iOrigTxt = pOrigTxt;
		this.name = pName;
		this.snpsTable = pSnpsTable;
		this.snpsCol = pSnpsCol;
	}

	//
	// Accessor methods
	//
	public Number getIOrigTxt() {
		return iOrigTxt;
	}

	public String getName() {
		return name;
	}

	public String getSnpsCol() {
		return snpsCol;
	}

	public String getSnpsTable() {
		return snpsTable;
	}

}
