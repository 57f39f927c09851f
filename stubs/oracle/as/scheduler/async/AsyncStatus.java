// Stand-in for the enterprise scheduler client API: status values an asynchronous job reports back.
package oracle.as.scheduler.async;

public enum AsyncStatus { SUCCESS, WARNING, ERROR, BIZ_ERROR, PAUSE }
