/*
 * Holds two values of possibly different types and compares pairs member by member, with two null
 * members counting as equal.
 */
package oracle.odi.debugfwk.core;

public class Pair<S,T> 
{
    S m01;
    T m02;

    /**
     * The getters below are package-private, so code outside this package cannot read the members.
     */
    public Pair(S p01, T p02)
    {
        m01 = p01;
        m02 = p02;
    }

    @Override
    public boolean equals(Object o) 
    {
        if(o instanceof Pair<?, ?>)
        {
            @SuppressWarnings("unchecked")
            Pair newOne = (Pair<S, T>) o;
            return (m01 == null ? newOne.m01 == null : m01.equals(newOne.m01)) 
                    && (m02 == null ? newOne.m02 == null : m02.equals(newOne.m02)); 
        }
        return false;
    }
    
    S getFirst()
    {
        return m01;
    }
    
    T getSecond()
    {
        return m02;
    }
}
