import oracle.odi.core.OdiInstance
import oracle.odi.scripting.ETLHelper
import oracle.odi.scripting.odibuilder.JOdiBuilder

/**
 * The Groovy form of JOdiBuilder: each node of a builder script, such as
 * <pre>
 *   transaction {
 *     design {
 *       project(name: "My project", code: "MYPROJ") { folder(name: "F") }
 *     }
 *   }
 * </pre>
 * sends its start, with its name: value pairs as attributes, and its end to the builder's
 * MappingBuilderXMLParser, as the elements of the builder XML do. The methods of JOdiBuilder
 * (type, end, p, project, folder, ...) are called on it as they are.
 */
class OdiBuilder extends BuilderSupport {

    @Delegate JOdiBuilder builder

    /** The names of the nodes started and not yet ended. */
    private final Stack<String> openNodes = new Stack<String>()

    OdiBuilder() {
        builder = new JOdiBuilder()
    }

    OdiBuilder(OdiInstance odiInstance) {
        builder = new JOdiBuilder(odiInstance)
    }

    OdiBuilder(ETLHelper helper) {
        builder = new JOdiBuilder(helper)
    }

    protected void setParent(Object parent, Object child) {
    }

    protected Object createNode(Object name) {
        return createNode(name, [:])
    }

    protected Object createNode(Object name, Object value) {
        throw new JOdiBuilder.JOdiBuilderSyntaxException("Node '" + name + "' takes its attributes as name: value pairs, not the value '" + value + "'.")
    }

    protected Object createNode(Object name, Map attributes, Object value) {
        return createNode(name, value)
    }

    /** Starts the element; the node is what the parser returns for it, else its name. */
    protected Object createNode(Object name, Map attributes) {
        Object[][] attrs = attributes.collect { k, v -> [k, v] as Object[] } as Object[][]
        Object result = builder.type(name.toString(), attrs)
        openNodes.push(name.toString())
        return result != null ? result : name
    }

    protected void nodeCompleted(Object parent, Object node) {
        builder.end(openNodes.pop())
    }
}
