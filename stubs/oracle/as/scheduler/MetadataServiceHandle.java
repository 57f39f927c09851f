// Stand-in for the enterprise scheduler client API: handle of an open metadata service session.
package oracle.as.scheduler;

public interface MetadataServiceHandle extends java.io.Serializable {
}
