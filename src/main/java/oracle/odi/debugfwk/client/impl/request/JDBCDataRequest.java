/*
 * Asks for data read by a SQL query for one thread and execution stage. It carries the query text,
 * the stage bean, a flag for whether the query runs on the source data server, and a start offset.
 * The full constructor fixes the type to ProtocolIds.REQ_TYPE_JDBC_DATA, and the no-argument
 * binding constructor chains to it. equals adds query, flag and stage checks on top of the
 * inherited base and thread comparisons.
 */
package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.api.request.IJDBCDataRequest;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.bean.ExecutionStageBean;

import org.eclipse.persistence.oxm.annotations.XmlCDATA;

/**
 * JDBC Data Request implementor
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(ExecutionStageBean.class)
public class JDBCDataRequest extends AbstractThreadBasedEventRequest implements
		IJDBCDataRequest, IJsonAble {

	/**
	 * Declared as the interface but bound as ExecutionStageBean, so unmarshalling knows which
	 * concrete class to create.
	 */
	@XmlElement(type = ExecutionStageBean.class)
	private IExecutionStageBean executionStageBean;

	@XmlAttribute
	private boolean isOnSourceDataServer;

	/**
	 * EclipseLink's XmlCDATA writes the query as a CDATA section in XML, so characters such as <
	 * in SQL are not escaped.
	 */
	@XmlCDATA
	private String sQLQuery;
	
	@XmlAttribute
	private long startOffset;
	/* (non-JavaDoc)
	 * default constructor for JSON transformations
	 */
	public JDBCDataRequest() {
		// Binding form: session -1, empty client id and query, null thread and stage, not on the
		// source server, offset 0.
		this(-1, "", "", null, null,false,0);
	}

	/**
	 * Constructor for Creating JDBC Data Request
	 * @param pSessId
	 * @param pClientId
	 * @param pSQLQuery
	 * @param pThreadKey
	 * @param pStageBean
	 * @param pIsOnSource
	 * @param pStartOffset
	 */
	public JDBCDataRequest(long pSessId, String pClientId, String pSQLQuery,
			IThreadBean pThreadKey, IExecutionStageBean pStageBean, boolean pIsOnSource, long pStartOffset) {
		super(ProtocolIds.REQ_TYPE_JDBC_DATA, pSessId, pThreadKey, pClientId);
		this.executionStageBean = pStageBean;
		this.sQLQuery = pSQLQuery;
		this.isOnSourceDataServer = pIsOnSource;
		this.startOffset = pStartOffset;
	}

	@Override
	public String getSQLQuery() {
		return this.sQLQuery;
	}

	@Override
	public IExecutionStageBean getExecutionStageBean() {
		return this.executionStageBean;
	}

	@Override
	public boolean isOnSourceDataServer() {
		return this.isOnSourceDataServer;
	}

	
	/* (non-Javadoc)
	 * @see oracle.odi.debugfwk.client.api.request.IJDBCDataRequest#getStartOffset()
	 */
	@Override
	public long getStartOffset() {
		return startOffset;
	}

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}

		// The instanceof test runs first, so the inherited equals, which casts to the thread-based
		// type, only sees JDBC requests. It compares client id, request id, type, session and
		// thread.
		if (anObject instanceof JDBCDataRequest && super.equals(anObject)) {
			JDBCDataRequest req = (JDBCDataRequest) anObject;
			return this.getSQLQuery().equals(req.getSQLQuery())
					&& this.isOnSourceDataServer() == req.isOnSourceDataServer()
					&& this.getExecutionStageBean().equals(
							req.getExecutionStageBean());
		}

		return false;
	}

	/**
	 * Sets the IfSourceDBInfo
	 * @param pIsOnSource
	 */
	void setOnSourceDataServer(boolean pIsOnSource) {
		this.isOnSourceDataServer = pIsOnSource;
	}
	
	/**
	 * Sets the SQL query fired by this request
	 * @param pSQLQuery
	 */
	void setsQLQuery(String pSQLQuery){
		this.sQLQuery = pSQLQuery;
	}
	
	/**
	 * Sets the execution state information
	 * @param pStageBean
	 */
	void setExecutionStageBean(IExecutionStageBean pStageBean){
		this.executionStageBean = pStageBean;
	}
	
	void setStartOffset(long pStartOffset){
		this.startOffset = pStartOffset;
	}
}
