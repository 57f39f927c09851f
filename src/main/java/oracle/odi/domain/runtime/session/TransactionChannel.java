package oracle.odi.domain.runtime.session;

/**
 * An enum of all possible transaction channels.
 */
public enum TransactionChannel
{
    /**
     * Ten numbered channels plus autocommit; the ordinal follows declaration order, so inserting
     * constants shifts later ordinals.
     */
    CHANNEL_0,
    CHANNEL_1,
    CHANNEL_2,
    CHANNEL_3,
    CHANNEL_4,
    CHANNEL_5,
    CHANNEL_6,
    CHANNEL_7,
    CHANNEL_8,
    CHANNEL_9,
    CHANNEL_AUTOCOMMIT;
}
