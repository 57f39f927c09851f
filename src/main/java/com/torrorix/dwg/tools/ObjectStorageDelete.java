/*
 * Deletes, through the object storage service, the objects chosen by the file filter in the
 * storage reached through the target logical schema. The base class receives the parameter names,
 * the mandatory count and the delete flag, and calls runStorageOperation with the ODI instance,
 * which fills the service properties, resolves connection info from the target schema and returns
 * the service's result map.
 */
package com.torrorix.dwg.tools;

import com.torrorix.dwg.function.SnpsStorageBase;

import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.objectstorage.OdiObjectStorageConnectionInfo;
import oracle.odi.core.service.objectstorage.OdiObjectStorageProperties;
import oracle.odi.core.service.objectstorage.OdiObjectStorageService;
import oracle.odi.core.service.storage.OdiStorageServiceHelper;

/**
 * Core tool OdiObjectStorageDelete: deletes the objects of the bucket of the target logical schema
 * that match the filter, through the object storage service of the data server of the target
 * logical schema.
 */
public class ObjectStorageDelete extends SnpsStorageBase {

    /**
     * Unlike upload, no source schema or overwrite flag is listed.
     */
    private static final String[] PARAMETERS = { PARAM_TRG_LOGICAL_SCHEMA, PARAM_FILE_FILTER, PARAM_RETRY_ON_ERROR,
        PARAM_RETRY_INTERVAL_SECONDS };

    @Override
    protected String[] getParameterNames() {
        return PARAMETERS;
    }

    @Override
    protected int getMandatoryParameterCount() {
        // One mandatory parameter, where upload has two.
        return 1;
    }

    @Override
    protected boolean isDeleteOperation() {
        // Marks this tool as a delete for the base class.
        return true;
    }

    @Override
    protected Map<String, String> runStorageOperation(OdiInstance pOdiInstance) throws Exception {
        OdiObjectStorageProperties properties = new OdiObjectStorageProperties();
        // Source schema and overwrite are still copied, though they are not among this tool's
        // parameter names.
        properties.setSrcLogicalSchema(getParameter(PARAM_SRC_LOGICAL_SCHEMA));
        properties.setTrgLogicalSchema(getParameter(PARAM_TRG_LOGICAL_SCHEMA));
        properties.setFileFilter(getParameter(PARAM_FILE_FILTER));
        properties.setOverwrite(booleanValueOf(getParameter(PARAM_OVERWRITE)));
        properties.setRetryOnError(Integer.valueOf(getIntParameter(PARAM_RETRY_ON_ERROR)));
        properties.setRetryIntervalSeconds(Integer.valueOf(getIntParameter(PARAM_RETRY_INTERVAL_SECONDS)));
        // The connection comes from the target schema, the storage that objects are deleted from.
        OdiObjectStorageConnectionInfo connectionInfo = (OdiObjectStorageConnectionInfo) new OdiStorageServiceHelper(pOdiInstance)
                .getStorageConnectionInfo(getParameter(PARAM_TRG_LOGICAL_SCHEMA), OdiStorageServiceHelper.StorageType.OBJECT_STORAGE);
        return new OdiObjectStorageService(connectionInfo, pOdiInstance).delete(properties);
    }
}
