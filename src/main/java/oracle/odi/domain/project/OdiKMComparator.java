package oracle.odi.domain.project;

import java.util.Comparator;

import oracle.odi.domain.topology.OdiTechnology;

/**
 * Orders KMs by how well their default technologies match the given
 * source and target technologies.
 */
@SuppressWarnings("unchecked")
public class OdiKMComparator implements Comparator
{

    /**
     * Source technology, against which to compare KM source technologies.
     */
    private OdiTechnology mSourceTechnology;
    /**
     * Target technology, against which to compare KM target technologies.
     */
    private OdiTechnology mTargetTechnology;

    /**
     * Creates an OdiKMComparator object
     *
     * @param pSourceTechnology
     *            Source Technology
     * @param pTargetTechnology
     *            Target Technology
     */
    public OdiKMComparator(OdiTechnology pSourceTechnology, OdiTechnology pTargetTechnology)
    {
        mSourceTechnology = pSourceTechnology;
        mTargetTechnology = pTargetTechnology;
    }

    /**
     * Compares two KM objects.
     */
    @Override
    public int compare(Object pKM1, Object pKM2)
    {
        // Ordering rules: any KM sorts before a non-KM. KMs of different classes sort by class
        // name. KMs of the same class sort by descending weight, and ties put a default KM first.
        if (pKM1 instanceof OdiKM)
        {
            OdiKM km1 = (OdiKM) pKM1;
            if (pKM2 instanceof OdiKM)
            {
                OdiKM km2 = (OdiKM) pKM2;
                if (km1.getClass().equals(km2.getClass()))
                {
                    int weight1 = computeWeight(km1); //the weight metric of km1
                    int weight2 = computeWeight(km2); //the weight metric of km2

                    if (weight1 == weight2)
                    //in case of equal weights the kms are preferred by their default flag
                    {
                        if (km1.isDefaultKM())
                        {
                            return -1;
                        } else if (km2.isDefaultKM())
                        {
                            return 1;
                        } else
                        //neither is default, so they are equal
                        {
                            return 0;
                        }
                    } else
                    //the km with the most weight is preferred
                    {
                        // The negation sorts larger weights first. For example, weights 3 and 2
                        // give -1, so the KM with weight 3 comes first.
                        return -(new Integer(weight1).compareTo(new Integer(weight2)));
                    }
                } else //different KM types are ordered by class name
                {
                    // Different KM types fall back to alphabetical order by fully qualified class
                    // name.
                    return km1.getClass().getName().compareTo(km2.getClass().getName());
                }
            } else
            //km1 is a KM and km2 is not, so km1 is preferred
            {
                return -1;
            }
        } else
        //km1 is not a KM
        {
            if (pKM2 instanceof OdiKM)
            //km2 is a KM, so it is preferred
            {
                return 1;
            } else
            //neither is a KM, so they are equal
            {
                return 0;
            }
        }
    }

    /**
     * Gets a weight that measures how much the KM is specialized. 2 points are allocated for the target technology and 1 for the source technology
     * (only for multi-connection KMs).
     */
    private int computeWeight(OdiKM pKm)
    {
        // The weight ranges from 0 to 3: 2 for a target technology match, plus 1 for a source
        // match on multi-connection KMs only. A JKM can score only 0 or 2.
        int res = 0;
        // 2 points for target technology
        res += addWeightForTechnology(mTargetTechnology, pKm.getDefaultTargetTechnology(), 2);
        // 1 point for source technology
        if (pKm.isMultiConnectionSupported())
        {
            res += addWeightForTechnology(mSourceTechnology, pKm.getDefaultSourceTechnology(), 1);
        }
        return res;
    }

    /**
     * Returns <code>pWeight</code> if <code>pActualTechnology</code>
     * is suitable for <code>pExpectedTechnology</code>,
     * <i>i.e.</i> when these technologies are equal or both null.
     *
     * @param pExpectedTechnology
     *            the expected technology
     * @param pActualTechnology
     *            a technology for which the allocated weight is to be determined,
     *            compared to <code>pExpectedTechnology</code>
     * @param pWeight
     *            the weight to allocate
     * @return the allocated weight
     */
    private int addWeightForTechnology(OdiTechnology pExpectedTechnology, OdiTechnology pActualTechnology, int pWeight)
    {
        // A null expected technology matches only a KM whose own technology is also null.
        if (pExpectedTechnology == null)
        {
            if (pActualTechnology == null)
            {
                return pWeight;
            } else
            {
                return 0;
            }
        } else if ((pActualTechnology != null) && pExpectedTechnology.equals(pActualTechnology))
        {
            return pWeight;
        } else
        {
            return 0;
        }
    }
}
