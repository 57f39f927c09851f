/*
 * Keeps a snapshot of variable values sorted by ascending last date and exposes it as a read-only
 * list, with the newest value last.
 */
package oracle.odi.domain.runtime.variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OdiVariableValueHistory {

    private List<OdiVariableValue> values;

    public OdiVariableValueHistory(Collection<OdiVariableValue> pVariableValues) {
        values = new ArrayList<OdiVariableValue>(pVariableValues);
        Collections.sort(values, new Comparator<OdiVariableValue>() {
            @Override
            public int compare(OdiVariableValue o1, OdiVariableValue o2) {
                // Values with equal dates keep their input order, because Collections.sort is
                // stable.
                return o1.getLastDate().compareTo(o2.getLastDate());
            }
        });
    }

    public List<OdiVariableValue> getValues() {
        return Collections.unmodifiableList(values);
    }

    public OdiVariableValue getLastValue() {
        // An empty history yields null rather than an exception.
        if (values.isEmpty()) {
            return null;
        }
        else {
            return values.get(values.size() - 1);
        }
    }

}
