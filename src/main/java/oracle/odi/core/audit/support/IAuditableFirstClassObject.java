package oracle.odi.core.audit.support;

/*
Marker Interface. Odi objects which are critical objects for the operators need to be audited.
ODI objects which implement this marker interface will log a separate audit event when they are created, 
deleted or updated.
*/

public interface IAuditableFirstClassObject {

}
