/*
 * Concrete OdiMessage for tests whose constructors pass the key, an optional cause and string
 * parameters straight to the superclass.
 */
package oracle.odi.agent.logging.logFramework;

/*
 * Extension of the abstract ODI Message
 */
public class StubOdiMessage extends OdiMessage {
    /*
     * Constructor for an message with parameters
     */
    public StubOdiMessage(AbstractMessageKey abstractMessageKey,
                          String... strings) {
        super(abstractMessageKey, strings);
    }

    /**
     * A call with only a key picks this constructor over the varargs one, since Java prefers a
     * match without varargs expansion.
     */
    public StubOdiMessage(AbstractMessageKey abstractMessageKey) {
        super(abstractMessageKey);
    }

    public StubOdiMessage(AbstractMessageKey abstractMessageKey,
                          OdiAgentException except,
                          String... strings) {
        super(abstractMessageKey, except, strings);
    }
}
