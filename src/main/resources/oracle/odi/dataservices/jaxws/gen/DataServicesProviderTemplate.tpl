package $$WS_JAVA_PACKAGE$$;

import javax.xml.transform.Source;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceProvider;

import oracle.odi.dataservices.jaxws.fwk.DataServiceInvoker;

@WebServiceProvider(serviceName = "$$SERVICE_NAME$$", portName = "$$PORT_NAME$$", targetNamespace = "$$TARGET_NAMESPACE$$", wsdlLocation = "$$WSDL_LOCATION$$")
@ServiceMode(Service.Mode.PAYLOAD)
public class $$WS_PROVIDER_NAME$$ implements Provider<Source>
{
	private DataServiceInvoker mInvoker = new DataServiceInvoker(new $$DATASERVICE_CLASS_FULLNAME$$());

	public Source invoke(Source pRequest)
	{
		return mInvoker.invoke(pRequest);
	}
}
