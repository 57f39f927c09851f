package oracle.odi.interfaces.interactive.support.sourceset.nameprovider;

import java.util.HashSet;
import java.util.Set;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.interfaces.interactive.support.ISourceSetNameProvider;

/**
 * Names the source sets with a prefix followed by the lowest number that no source set of the
 * interface uses yet, so that the numbers freed by removed source sets are used again.
 */
public class SourceSetNameProviderGapFinder implements ISourceSetNameProvider {
	static final String PREFIX = "SrcSet";

	public String giveNewName(SourceDataStore[] pDataStoresToUse) {
		Set<String> usedNames = new HashSet<String>();
		// At least one data store is needed, because the interface is reached through the first
		// one. An empty array throws.
		for (DataSet dataSet : pDataStoresToUse[0].getDataSet().getInterface().getDataSets()) {
			for (SourceSet sourceSet : dataSet.getSourceSets()) {
				usedNames.add(sourceSet.getName());
			}
		}
		int number = 0;
		// Example: with SrcSet0 and SrcSet2 used, this gives SrcSet1. With no source sets at all,
		// it gives SrcSet0.
		while (usedNames.contains(PREFIX + number)) {
			number++;
		}
		return PREFIX + number;
	}

	public void sourceSetAdded(SourceSet pSourceSet) {
	}

	public void sourceSetRemoved(SourceSet pSourceSet) {
	}

	public void sourceSetRenamed(SourceSet pSourceSet, String pOldName, String pNewName) {
	}
}
