/*
 * Serves one set of connection properties under a single destination name fixed at construction.
 * It notifies the registered event listener when those properties are replaced or cleared, so
 * setDestinationDataEventListener must be called before changePropertiesForABAP_AS.
 */
package com.torrorix.sap3;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.Properties;

public class MyDestinationDataProvider implements DestinationDataProvider {
    private DestinationDataEventListener _eL;
    private Properties _ABAP_AS_properties;
    private String _conPool;
    
    public MyDestinationDataProvider() {}
    public MyDestinationDataProvider(String connectionPoolName) {
        // The name is stored trimmed, so lookups must pass it without surrounding spaces: a
        // provider built with " POOL " matches only "POOL".
        _conPool = connectionPoolName.trim();
    }
    public Properties getDestinationProperties(String destinationName) {
        if(destinationName.equals(_conPool)) {
            if(_ABAP_AS_properties != null) {

                return _ABAP_AS_properties;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
     
    public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
        this._eL = eventListener;
    }
     
    public boolean supportsEvents() {
        return true;
    }
    public void changePropertiesForABAP_AS(Properties properties) {
        if(properties==null) { // clear properties
            _ABAP_AS_properties = null;
            _eL.deleted(_conPool);
        } else if(_ABAP_AS_properties == null || !_ABAP_AS_properties.equals(properties)) {
            _ABAP_AS_properties = properties;
            _eL.updated(_conPool);
        }
    }
}
