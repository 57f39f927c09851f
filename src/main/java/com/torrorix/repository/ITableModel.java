/*
 * Describes a table model: implementations list table names for a repository kind, give a set of
 * tables and maps of all tables and keys, while TableInfo carries one table's repository code,
 * name, columns with their types, primary key and unique keys. VERSIONS lists the supported
 * repository version strings in ascending order and ends at the same value as
 * RepositoryVersions.CURRENT.
 */
package com.torrorix.repository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Reference a table from the model
 */
public interface ITableModel
{
	/**
	 * Support versions
	 * <ul>
	 * <li>04.02.02.01
	 * <li>04.02.03.01
	 * <li>04.03.01.01
	 * <li>04.03.02.01
	 * <li>04.03.02.02
	 * <li>04.03.02.03
	 * <li>04.03.02.04
	 * <li>04.03.03.01
	 * <li>04.03.03.02
	 * <li>04.03.03.03
	 * <li>04.03.03.04
	 * <li>04.03.03.07
	 * <li>04.03.03.08
	 * <li>04.03.03.09
	 * <li>04.03.04.01
	 * <li>04.03.04.02
	 * <li>04.03.04.03
	 * <li>05.01.01.01
	 * <li>05.01.01.02
	 * <li>05.01.01.03
	 * <li>05.01.01.04
	 * <li>05.01.01.05
	 * <li>05.01.01.06
	 * <li>05.01.01.07
	 * <li>05.01.01.08
	 * <li>05.01.01.09
	 * <li>05.01.01.10
	 * <li> ...
	 * </ul>
	 */
	public static final String[] VERSIONS =
	{ 	"04.02.02.01",
		"04.02.03.01",
		"04.03.01.01",
		"04.03.02.01",
        "04.03.02.02",
        "04.03.02.03",
        "04.03.02.04",
        "04.03.03.01",
        "04.03.03.02",
        "04.03.03.03",
        "04.03.03.04",
        "04.03.03.07",
        "04.03.03.08",
        "04.03.03.09",
        "04.03.04.01",
        "04.03.04.02",
        "04.03.04.03",
        "05.01.01.01",
        "05.01.01.02",
        "05.01.01.03",
        "05.01.01.04",
        "05.01.01.05",
        "05.01.01.06",
        "05.01.01.07",
        "05.01.01.08",
        "05.01.01.09",
        "05.01.01.10",
        "05.01.01.11",
        "05.01.01.12",
        "05.01.01.13",
        "05.01.01.14",
        "05.01.01.15",
        "05.01.01.16",
        "05.01.02.01",
        "05.01.02.02",
        "05.01.02.03",
        "05.01.02.04",
        "05.01.02.05",
        "05.01.02.06",
        "05.01.02.07",
        "05.01.02.08",
        "05.02.01.01",
        "05.02.01.02",
        "05.02.01.03",
        "05.02.01.04",
        "05.02.01.05",
        "05.02.01.06",
        "05.02.01.07",
        "05.02.01.08",
        "05.02.02.01",
        "05.02.02.02",
        "05.02.02.03",
        "05.02.02.04",
        "05.02.02.05",
        "05.02.02.06",
        "05.02.02.07",
        "05.02.02.08",
        "05.02.02.09"
	};
	
	/**
	 * Repository kind codes; TableInfo.repository holds one of these, and its default of -1
	 * matches none of them until the constructor sets it.
	 */
	public static final int DESIGN = 0;
	public static final int MASTER = 1;
	public static final int RUNTIME = 2;
	
	public static class TableInfo
	{
		public int repository = -1;	// MASTER|DESIGN
		public String name;	// I1Work1
		public String[] columns;	// { "a", "b", "c" }
		/**
		 * Typed as HashMap but built as LinkedHashMap, so iteration follows insertion order; when
		 * filled column by column it walks in the same order as columns.
		 */
		public HashMap colTypes = new LinkedHashMap();	// {{ "a", ColumnInfo }, { "b", ColumnInfo }, { "c", ColumnInfo }}
		public String pk;	// I_INT
		public String[] pkColumns;	// { "a", "b" }
		public HashMap uks = new LinkedHashMap();	// []
	
		/**
		 * Sets only the repository code, name and primary key name; columns and pkColumns stay
		 * null until assigned, while colTypes and uks start as empty maps.
		 */
		public TableInfo(int pRepository, String pName, String pkName)
		{
			this.repository = pRepository;
			this.name = pName;
			this.pk = pkName;
		}
	}

	public abstract String[] getTables(int repository);

	public abstract HashSet getGuidTables();

	/**
	 * Raw collection types here mean callers must cast the keys and values they read.
	 */
	public abstract HashMap getAllTables();
	
	public abstract HashMap getAllKeys();
}
