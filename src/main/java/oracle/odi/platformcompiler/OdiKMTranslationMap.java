/*
 * Stores KM name translations keyed by the triple of source technology, original KM name and
 * target technology, and looks up the translated KM name for such a triple. Entries sit in a
 * LinkedHashMap, so adding the same triple again replaces its translated name but keeps its first
 * position, and getAllTranslations lists rows in insertion order.
 */
package oracle.odi.platformcompiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * KM translator for different platform
 * 
 */
public class OdiKMTranslationMap {
	private static class OdiTechnoKMTechno {
		private String mTechnoFrom;
		private String mKMName;
		private String mTechnoTo;

		private OdiTechnoKMTechno(String pTechnoFrom, String pKMName,
				String pTechnoTo) {
			mTechnoFrom = pTechnoFrom;
			mKMName = pKMName;
			mTechnoTo = pTechnoTo;
		}

		public String getTechnoFrom() {
			return mTechnoFrom;
		}

		public String getKMName() {
			return mKMName;
		}

		public String getTechnoTo() {
			return mTechnoTo;
		}

		@Override
		public int hashCode() {
			return toString().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (obj instanceof OdiTechnoKMTechno) {
				return ((OdiTechnoKMTechno) obj).toString().equals(toString());
			}
			return false;
		}

		/**
		 * Keys match when these strings match, for example "SRC.KM1->TGT", because both equals and
		 * hashCode use this string.
		 */
		@Override
		public String toString() {
			return mTechnoFrom + "." + mKMName + "->" + mTechnoTo;
		}
	}

	private Map<OdiTechnoKMTechno, String> mMap = new LinkedHashMap<OdiTechnoKMTechno, String>();

	public void addKMTranslation(String pOriginalTechnology,
			String pOriginalKMName, String pTargetTechnology,
			String pTranslatedKMName) {
		// Each argument must be non-null and contain a non-whitespace character, or Spring's
		// Assert throws IllegalArgumentException before anything is stored.
		Assert.hasText(pOriginalTechnology);
		Assert.hasText(pOriginalKMName);
		Assert.hasText(pTargetTechnology);
		Assert.hasText(pTranslatedKMName);
		mMap.put(new OdiTechnoKMTechno(pOriginalTechnology, pOriginalKMName,
				pTargetTechnology), pTranslatedKMName);
	}

	/**
	 * Unlike addKMTranslation, this does not check its arguments; it returns null when no entry
	 * was added for that exact triple.
	 */
	public String getTranslation(String pOriginalTechnology,
			String pOriginalKMName, String pTargetTechnology) {
		return mMap.get(new OdiTechnoKMTechno(pOriginalTechnology,
				pOriginalKMName, pTargetTechnology));
	}

	/**
	 * Each row is {source technology, original KM, target technology, translated KM}; every call
	 * builds a new list that callers cannot modify.
	 */
	public List<String[]> getAllTranslations() {
		List<String[]> result = new ArrayList<String[]>();
		for (OdiTechnoKMTechno technoKMTechno : mMap.keySet()) {
			result.add(new String[] { technoKMTechno.mTechnoFrom,
					technoKMTechno.mKMName, technoKMTechno.mTechnoTo,
					mMap.get(technoKMTechno) });
		}
		return Collections.unmodifiableList(result);
	}
}
