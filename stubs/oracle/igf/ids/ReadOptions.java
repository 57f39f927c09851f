// Stand-in for the identity directory API: options of a read (default: all attributes).
package oracle.igf.ids;

public class ReadOptions {
}
