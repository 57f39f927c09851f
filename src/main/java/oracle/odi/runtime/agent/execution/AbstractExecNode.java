/*
 * Base for the nodes of an execution tree tied to a session blueprint. Each node keeps an ordered
 * child list and a link back to its parent. Subclasses decide whether a node is a serial
 * container, a parallel container or a step. Code walking the tree moves from one sibling to the
 * next through the parent's getNextChild.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.sql.DbInt;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

public abstract class AbstractExecNode implements IExecNode {

    /**
     * Loaded once when the class loads; toString uses it as a MessageFormat pattern filled with
     * the node's name and id.
     */
    protected static final String NAME_ID = ResourceBundle.getBundle( "com/torrorix/res/object" ).getString("Session.TaskNameId");

    protected SessionBluePrint sb;

    /* Childrens */
    private List<IExecNode> children = new ArrayList<IExecNode>();;

    /* The parent */
    private IExecNode parent;

    public AbstractExecNode(SessionBluePrint sb) {
        assert sb != null;
        this.sb = sb;
    }

    @Override
    public void addChild(IExecNode child) {
        children.add(child);
        // Setting the parent here keeps the child and parent links consistent. addChild is the
        // only way to add children, since getChildren returns a read-only view.
        child.setParent(this);
    }

    @Override
    public List<IExecNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public abstract long getId();

    @Override
    public IExecNode getParent() {
        return parent;
    }

    @Override
    public void setParent(IExecNode parentNode) {
        parent = parentNode;
    }

    @Override
    public boolean isContainer() {
        return isSerial() || isParallel();
    }

    @Override
    public String toString() {
        return MessageFormat.format(NAME_ID, getName(), getId());
    }

    @Override
    public abstract boolean isParallel();

    @Override
    public abstract boolean isSerial();

    @Override
    public abstract boolean isStep();

    @Override
    public abstract String getName();

    @Override
    public IExecNode getNextChild(IExecNode child) {
        // For children [a, b, c], getNextChild(b) returns c, while getNextChild(c) and a child not
        // in the list both return null.
        List<IExecNode> childList = getChildren( );

        IExecNode nextChild = null;
        int i = 0;
        int size = childList.size();

        // search for child.
        while( i < size && child != childList.get( i ) ) {
            i ++;
        }

        if( i < size ) {
            i ++;

            if( i < size ) {
                nextChild = childList.get( i );
            }
        }

        return nextChild;
    }

    @Override
    public DbInt getSbNo() {
        return sb.getSbNo();
    }

    void sortChildren( ) {
        // Sorts the backing list in place, so views already returned by getChildren show the new
        // order.
        Collections.sort(children, new OrderComparator() );
    }
}
