package oracle.odi.runtime.rest;

/**
 * One operation of a REST data server, as listed in its {@link RSTopologyConfig}.
 */
public class RSOperation {
}
