/*
 * Keeps a set whose elements are each stored inside an ObjectWrapper built with the same
 * IHashHelper, and hands storage to an inner set of those wrappers. Callers see plain elements:
 * add wraps them, iterator and toArray unwrap them. The contains and remove methods share one
 * reusable probe wrapper and overwrite its element on every lookup. toArray caches its result, and
 * add, addAll, clear, remove and retainAll drop that cache.
 */
package oracle.odi.util.collections;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SetWithObjectWrappers<E>
    implements Set<E>
{
    /**
     * Holds the wrappers, so duplicates and lookups are decided by ObjectWrapper equality and
     * hashing, not by the bare elements.
     */
    private Set<ObjectWrapper<E>> mInternalSet;

    /**
     * Shared lookup probe; after a contains or remove call it still holds the last element looked
     * up.
     */
    private ObjectWrapper<E> mSearchKey;

    /**
     * Cached toArray result; null means it must be rebuilt on the next toArray call.
     */
    private Object[] mAsObjectArray;

    private IHashHelper<E> mHashHelper;

    /**
     * The constructor is private, so this factory is the only way to build one, and it always
     * backs the set with a HashSet.
     */
    public static <E> Set<E> getBasicHashSet(IHashHelper<E> pHashHelper)
    {
        return new SetWithObjectWrappers<E>(new HashSet<ObjectWrapper<E>>(),
            pHashHelper);

    }

    private SetWithObjectWrappers(Set<ObjectWrapper<E>> pInternalSet,
        IHashHelper<E> pHashHelper)
    {
        mInternalSet = pInternalSet;
        mHashHelper = pHashHelper;
        // The probe is built once with a null element and the same helper as stored wrappers, so
        // it hashes and compares the same way they do.
        mSearchKey = new ObjectWrapper<E>(null, mHashHelper);
    }

    public boolean add(E pElt)
    {
        mAsObjectArray = null;
        return mInternalSet.add(new ObjectWrapper<E>(pElt, mHashHelper));
    }

    public boolean addAll(Collection<? extends E> pC)
    {
        mAsObjectArray = null;
        for (E e: pC)
            mInternalSet.add(new ObjectWrapper<E>(e, mHashHelper));
        // Returns true even when pC is empty or every element was already present.
        return true;
    }

    public void clear()
    {
        mInternalSet.clear();
        mAsObjectArray = null;
    }

    public boolean contains(Object pElt)
    {
        // An argument that is already a wrapper is looked up as is, without being wrapped again.
        if (pElt instanceof ObjectWrapper)

            return mInternalSet.contains(pElt);
        else
        {
            try
            {
                // E is erased, so this cast cannot fail by itself; a ClassCastException can only
                // come from the lookup, such as from hashing or comparing through the helper, and
                // it is reported as not found.
                mSearchKey.mInternalObject = (E) pElt;
                return mInternalSet.contains(mSearchKey);
            }
            catch (ClassCastException e)
            {
                return false;
            }
        }
    }

    /**
     * An empty pC gives true.
     */
    public boolean containsAll(Collection<?> pC)
    {
        for (Object o: pC)
            if (!contains(o))
                return false;
        return true;

    }

    public boolean isEmpty()
    {
        return mInternalSet.isEmpty();
    }

    public Iterator<E> iterator()
    {
        return new ObjectWrapperIterator<E>(mInternalSet.iterator());
    }

    @SuppressWarnings("unchecked")
    public boolean remove(Object pElt)
    {
        mAsObjectArray = null;
        if (pElt instanceof ObjectWrapper)
            return mInternalSet.remove((ObjectWrapper) pElt);
        else
        {
            try
            {
                mSearchKey.mInternalObject = (E) pElt;
                return mInternalSet.remove(mSearchKey);
            }
            catch (ClassCastException e)
            {
                return false;
            }
        }
    }

    /**
     * True if at least one element of pC was present and removed.
     */
    public boolean removeAll(Collection<?> pC)
    {
        boolean result = false;
        for (Object o: pC)
            if (remove(o))
                result = true;
        return result;
    }

    /**
     * The iterator yields unwrapped elements, so membership in c follows c's own equality, not the
     * helper's.
     */
    public boolean retainAll(Collection<?> c)
    {
        boolean modified = false;
        mAsObjectArray = null;
        Iterator<E> e = iterator();
        while (e.hasNext())
        {
            if (!c.contains(e.next()))
            {
                e.remove();
                modified = true;
            }
        }
        return modified;
    }

    public int size()
    {
        return mInternalSet.size();
    }

    /**
     * Returns the cached array itself, so repeated calls with no changes in between give the same
     * array instance, and writes into it are seen by later callers.
     */
    public Object[] toArray()
    {
        if (mAsObjectArray == null)
        {
            ObjectWrapper<E>[] array =
                mInternalSet.toArray(new ObjectWrapper[mInternalSet.size()]);
            mAsObjectArray = new Object[mInternalSet.size()];
            for (int i = 0; i < mAsObjectArray.length; i++)
                mAsObjectArray[i] = array[i].getInternalObject();
        }
        return mAsObjectArray;
    }

    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] pArray)
    {
        // As the Set contract asks, a smaller array is replaced by a new one of size() slots, and
        // in a larger one the slot after the last element is set to null.
        if (pArray.length < mInternalSet.size())
            pArray = (T[]) java.lang.reflect.Array.newInstance(pArray.getClass().getComponentType(), mInternalSet.size());
        // Fills slots in inner-set iteration order with the unwrapped elements.
        int i = 0;
        for (ObjectWrapper<E> objectWrapper: mInternalSet)
            pArray[i++] = (T) objectWrapper.mInternalObject;
        if (pArray.length > i)
            pArray[i] = null;
        return pArray;
    }

    /**
     * Equal only to another SetWithObjectWrappers with equal wrapper sets; a plain Set holding the
     * same elements gives false.
     */
    public boolean equals(Object pObj)
    {
        if (pObj instanceof SetWithObjectWrappers)
        {
            SetWithObjectWrappers<?> otherSet =
                (SetWithObjectWrappers<?>) pObj;
            return mInternalSet.equals(otherSet.mInternalSet);
        }
        return false;
    }

    /**
     * Prints the wrappers, so the output depends on ObjectWrapper.toString.
     */
    public String toString()
    {
        return mInternalSet.toString();
    }

}
