// Stand-in for the platform security API (JPS): kinds of login module.
package oracle.security.jps.internal.api.jaas.module;

public enum JpsLoginModuleType { USER_AUTHENTICATION }
