/*
 * Counts how often each object is added, matching by reference, and returns the distinct objects
 * ordered by ascending count. Objects with equal counts are ordered by the optional comparator.
 */
package oracle.odi.util.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OccurrencesSortedSet<T> {
	/**
	 * Holds one Wrapper per distinct reference added; its size is the number of distinct objects,
	 * not occurrences.
	 */
	private List<Wrapper> mInternalList;
	private Comparator<T> mComparator;

	private class Wrapper{
		private T mInternalObject;
		private int mOccurrences;
		public Wrapper( T pInternalObject ) {
			// A new wrapper represents the first add.
			mOccurrences = 1;
			mInternalObject = pInternalObject;
		}

		private void inc(){
			mOccurrences++;
		}

		private void dec(){
			mOccurrences--;
		}

		/**
		 * add and remove match with == and do not call this method.
		 */
		@Override
		public boolean equals(Object pObj) {
			if(pObj instanceof OccurrencesSortedSet.Wrapper )
				return mInternalObject.equals(((Wrapper)pObj).mInternalObject);
			return mInternalObject.equals(pObj);
		}
		
	}

	public OccurrencesSortedSet(){
		// Without a comparator, ties keep their existing list order, since Collections.sort is
		// stable.
		this( null );
	}
	public OccurrencesSortedSet( Comparator<T> pComparator ) {
		mInternalList = new ArrayList<Wrapper>();
		mComparator = pComparator;
	}

	public void add(T pObject){
		for( Wrapper wrapper: mInternalList ){
			// Reference equality: two equal but distinct objects are counted separately.
			if( wrapper.mInternalObject == pObject ){
				wrapper.inc();
				return;
			}
		}
		mInternalList.add(new Wrapper( pObject ));
	}

	/**
	 * Removing an object that was never added does nothing.
	 */
	public void remove(T pObject){
		for( Wrapper wrapper: mInternalList ){
			if( wrapper.mInternalObject == pObject ){
				wrapper.dec();
				if( wrapper.mOccurrences == 0 )
					mInternalList.removeIf( w -> w == wrapper );
				return;
			}
		}
	}

	public List<T> getSortedList(){
		// Sorts the internal list in place; for example, a added three times and b once gives [b,
		// a].
		Collections.sort( mInternalList, new Comparator<Wrapper>() {
			public int compare(Wrapper pO1, Wrapper pO2) {
				if(pO1.mOccurrences > pO2.mOccurrences )
					return 1;
				else if(pO1.mOccurrences < pO2.mOccurrences )
					return -1;
				else 
					if(mComparator!=null)
						return mComparator.compare(pO1.mInternalObject, pO2.mInternalObject);
					else
						return 0;
			}
		});
		List<T> rez = new ArrayList<T>();
		for( Wrapper wrapper: mInternalList ){
			rez.add(wrapper.mInternalObject);
		}
		return rez;
	}

	public int size(){
		return mInternalList.size();
	}
}
