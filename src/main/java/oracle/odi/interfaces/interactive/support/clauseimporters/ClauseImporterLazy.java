/*
 * Clause importer that adds nothing: importing a datastore through it brings in no joins or
 * filters and leaves the interface unchanged, while still being a valid importer that extensions
 * can override.
 */
package oracle.odi.interfaces.interactive.support.clauseimporters;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IClauseImporter;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Lazy clause importer. Does nothing but since it is there allows extensions
 * 
 */
public class ClauseImporterLazy implements IClauseImporter {
	
	/**
	 * Ignores every argument and returns at once.
	 */
	@Override
	public void importClauses(SourceDataStore pSourceDataStore, IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
	}
	
}
