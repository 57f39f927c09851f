/*
 * Lists the classes that JSON/REST handling needs interface converters for. These cover location
 * and thread keys, beans, request and response bases, events, debug data and code.
 */
package oracle.odi.debugfwk.core.api;

/**
 * Implementation shall send the list of classes that needs an interface converter for JSON/REST.
 */
public interface IJsonAble 
{
    /**
     * Request types appear here through AbstractRequest and AbstractThreadBasedEventRequest, which
     * StepRequest and SuspendRequest extend. The array is public and final, but its elements can
     * still be reassigned by any caller.
     */
    public static final Class<?>[] JSONABLE_CLASSES = 
        {   oracle.odi.debugfwk.core.internal.ExecutionThreadKey.class,
            oracle.odi.debugfwk.core.internal.OdiArtifactRef.class,
            oracle.odi.debugfwk.core.internal.DebugLocation.class,
            oracle.odi.debugfwk.core.internal.bean.ThreadBean.class,
            oracle.odi.debugfwk.core.internal.bean.ExecutionStageBean.class,
            oracle.odi.debugfwk.core.internal.bean.VariableBean.class,
            oracle.odi.debugfwk.client.impl.request.AbstractRequest.class,
            oracle.odi.debugfwk.client.impl.request.AbstractThreadBasedEventRequest.class,
            oracle.odi.debugfwk.core.internal.response.AbstractResponse.class,
            oracle.odi.debugfwk.core.api.event.impl.LocatableEvent.class,
            oracle.odi.debugfwk.core.debugdata.Cell.class,
            oracle.odi.debugfwk.core.debugdata.RowData.class,
            oracle.odi.debugfwk.core.debugdata.ColumnsInfo.class,
            oracle.odi.debugfwk.core.debugdata.ColumnsInfo.ColumnHeader.class,
            oracle.odi.debugfwk.core.debugdata.DebugDataContainer.class,
            oracle.odi.debugfwk.core.internal.state.impl.Code.class
        };
}
