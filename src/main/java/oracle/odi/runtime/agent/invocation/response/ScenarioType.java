package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ScenarioType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ScenarioType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Version" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Context" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="User" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="BeginDate" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="EndMaxDate" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="EndMinDate" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="EndAvgDate" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="LoopCount" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="LoopDelay" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="MaxLoopDuration" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="WorkRepository" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="JobType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScenarioType", propOrder = {
    "name",
    "version",
    "context",
    "user",
    "beginDate",
    "endMaxDate",
    "endMinDate",
    "endAvgDate",
    "loopCount",
    "loopDelay",
    "maxLoopDuration",
    "workRepository",
    "jobType"
})
public class ScenarioType {

    // Name, Version, Context, User, WorkRepository and JobType are all mandatory strings in the
    // schema. The fields are still null until set.
    @XmlElement(name = "Name", required = true)
    protected String name;
    @XmlElement(name = "Version", required = true)
    protected String version;
    @XmlElement(name = "Context", required = true)
    protected String context;
    @XmlElement(name = "User", required = true)
    protected String user;
    // The date fields are primitive longs with no unit given here. Each reads 0 when unset, so a
    // missing value cannot be told apart from an explicit 0.
    @XmlElement(name = "BeginDate")
    protected long beginDate;
    // Mandatory long that defaults to 0 when it is never set.
    @XmlElement(name = "EndMaxDate")
    protected long endMaxDate;
    // Mandatory long. The code does not check its order relative to EndMaxDate.
    @XmlElement(name = "EndMinDate")
    protected long endMinDate;
    // Mandatory long, 0 when unset. No value is derived from the other end dates here. It is
    // stored exactly as given.
    @XmlElement(name = "EndAvgDate")
    protected long endAvgDate;
    // Primitive int that defaults to 0. No range is checked on it.
    @XmlElement(name = "LoopCount")
    protected int loopCount;
    // Mandatory long with no unit stated in this class. Defaults to 0.
    @XmlElement(name = "LoopDelay")
    protected long loopDelay;
    // Mandatory long that defaults to 0. No limit is enforced here.
    @XmlElement(name = "MaxLoopDuration")
    protected long maxLoopDuration;
    // Required in the schema, but the field can be null on an instance built in code.
    @XmlElement(name = "WorkRepository", required = true)
    protected String workRepository;
    // Mandatory string that is stored without any check on its value.
    @XmlElement(name = "JobType", required = true)
    protected String jobType;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the context property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContext(String value) {
        this.context = value;
    }

    /**
     * Gets the value of the user property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Gets the value of the beginDate property.
     * 
     */
    public long getBeginDate() {
        return beginDate;
    }

    /**
     * Sets the value of the beginDate property.
     * 
     */
    public void setBeginDate(long value) {
        this.beginDate = value;
    }

    /**
     * Gets the value of the endMaxDate property.
     * 
     */
    public long getEndMaxDate() {
        return endMaxDate;
    }

    /**
     * Sets the value of the endMaxDate property.
     * 
     */
    public void setEndMaxDate(long value) {
        this.endMaxDate = value;
    }

    /**
     * Gets the value of the endMinDate property.
     * 
     */
    public long getEndMinDate() {
        return endMinDate;
    }

    /**
     * Sets the value of the endMinDate property.
     * 
     */
    public void setEndMinDate(long value) {
        this.endMinDate = value;
    }

    /**
     * Gets the value of the endAvgDate property.
     * 
     */
    public long getEndAvgDate() {
        return endAvgDate;
    }

    /**
     * Sets the value of the endAvgDate property.
     * 
     */
    public void setEndAvgDate(long value) {
        this.endAvgDate = value;
    }

    /**
     * Gets the value of the loopCount property.
     * 
     */
    public int getLoopCount() {
        return loopCount;
    }

    /**
     * Sets the value of the loopCount property.
     * 
     */
    public void setLoopCount(int value) {
        this.loopCount = value;
    }

    /**
     * Gets the value of the loopDelay property.
     * 
     */
    public long getLoopDelay() {
        return loopDelay;
    }

    /**
     * Sets the value of the loopDelay property.
     * 
     */
    public void setLoopDelay(long value) {
        this.loopDelay = value;
    }

    /**
     * Gets the value of the maxLoopDuration property.
     * 
     */
    public long getMaxLoopDuration() {
        return maxLoopDuration;
    }

    /**
     * Sets the value of the maxLoopDuration property.
     * 
     */
    public void setMaxLoopDuration(long value) {
        this.maxLoopDuration = value;
    }

    /**
     * Gets the value of the workRepository property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWorkRepository() {
        return workRepository;
    }

    /**
     * Sets the value of the workRepository property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWorkRepository(String value) {
        this.workRepository = value;
    }

    /**
     * Gets the value of the jobType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJobType() {
        return jobType;
    }

    /**
     * Sets the value of the jobType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJobType(String value) {
        this.jobType = value;
    }

}
