/*
 * Hands out source-set names as a prefix plus a running counter. It ignores the data stores and
 * the existing source sets, so numbers only go up and are never reused.
 */
package oracle.odi.interfaces.interactive.support.sourceset.nameprovider;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.interfaces.interactive.support.ISourceSetNameProvider;

/**
 * Names the source sets with a prefix followed by a counter that is incremented at each name.
 */
public class SourceSetNameProviderBasicIncrement implements ISourceSetNameProvider {
	private int mCounter;

	private final String mPrefix;

	public SourceSetNameProviderBasicIncrement() {
		// With the defaults the names are "SrcSet0", "SrcSet1", and so on.
		this(0, SourceSetNameProviderGapFinder.PREFIX);
	}

	public SourceSetNameProviderBasicIncrement(int pFirstNumber, String pPrefix) {
		mCounter = pFirstNumber;
		mPrefix = pPrefix;
	}

	public String giveNewName(SourceDataStore[] pDataStoresToUse) {
		// The post-increment returns the current number and then advances it. After
		// Integer.MAX_VALUE the int wraps, and the next name is prefix + "-2147483648".
		return mPrefix + mCounter++;
	}

	/**
	 * The three listener callbacks are empty, so adding, removing or renaming source sets never
	 * changes the counter.
	 */
	public void sourceSetAdded(SourceSet pSourceSet) {
	}

	public void sourceSetRemoved(SourceSet pSourceSet) {
	}

	public void sourceSetRenamed(SourceSet pSourceSet, String pOldName, String pNewName) {
	}
}
