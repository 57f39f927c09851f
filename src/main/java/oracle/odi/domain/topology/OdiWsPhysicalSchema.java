package oracle.odi.domain.topology;

/**
 * Physical schema of a web service data server.
 */
public class OdiWsPhysicalSchema extends AbstractOdiWsBasePhysicalSchema {

  /**
   * The WSDL service connecting to the web service.
   */
  private String wsdlService;

  /**
   * For Web Service, the name of remote service. Service will be different depending on the Web Service
   * protocol used..
   */
  private String wsdlPortName;

  /**
   * The physical url or address of the WSDL.
   */
  private String wsdlPortAddress;

  /**
   * For Web Service, the physical url that has the parameter overridden like port number.
   */
  private String wsOverridePortAddress;

  /**
   * The web Service binding. Binding depends on the Web Service protocol used.
   */
  private String wsdlBinding;

  /**
   * The web Service user name.
   */
  private String wsUser;

  /**
   * The web Service password.
   */
  private String wsPass;

  /**
   * Default (empty) constructor.
   *
   */
  private OdiWsPhysicalSchema() {
    // Private constructor leaves the data server unset and is not callable from application code.
    super();
  }

  /**
   * Constructor for Java Bean usage.
   *
   * @param pDataServer
   *          parent data server
   */
  public OdiWsPhysicalSchema(OdiDataServer pDataServer) {
    super(pDataServer);
  }

  /**
   * Method getWsdlService.
   *
   * @return String
   */
  public String getWsdlService() {
    return this.wsdlService;
  }

  /**
   * Method setWsdlService.
   *
   * @param wsdlService
   *          String
   */
  public void setWsdlService(String wsdlService) {
    this.wsdlService = wsdlService;
  }

  /**
   * Method getWsdlPortName.
   *
   * @return String
   */
  public String getWsdlPortName() {
    return this.wsdlPortName;
  }

  /**
   * Method setWsdlPortName.
   *
   * @param wsdlPortName
   *          String
   */
  public void setWsdlPortName(String wsdlPortName) {
    this.wsdlPortName = wsdlPortName;
  }

  /**
   * Method getWsdlPortAddress.
   *
   * @return String
   */
  public String getWsdlPortAddress() {
    return this.wsdlPortAddress;
  }

  /**
   * Method setWsdlPortAddress.
   *
   * @param wsdlPortAddress
   *          String
   */
  public void setWsdlPortAddress(String wsdlPortAddress) {
    this.wsdlPortAddress = wsdlPortAddress;
  }

  /**
   * Method getWsOverridePortAddress.
   *
   * @return String
   */
  public String getWsOverridePortAddress() {
    return this.wsOverridePortAddress;
  }

  /**
   * Method setWsOverridePortAddress.
   *
   * @param wsOverridePortAddress
   *          String
   */
  public void setWsOverridePortAddress(String wsOverridePortAddress) {
    this.wsOverridePortAddress = wsOverridePortAddress;
  }

  /**
   * Method getWsdlBinding.
   *
   * @return String
   */
  public String getWsdlBinding() {
    return this.wsdlBinding;
  }

  /**
   * Method setWsdlBinding.
   *
   * @param wsdlBinding
   *          String
   */
  public void setWsdlBinding(String wsdlBinding) {
    this.wsdlBinding = wsdlBinding;
  }

  /**
   * Method getWsUser.
   *
   * @return String
   */
  public String getWsUser() {
    return this.wsUser;
  }

  /**
   * Method setWsUser.
   *
   * @param wsUser
   *          String
   */
  public void setWsUser(String wsUser) {
    this.wsUser = wsUser;
  }


  /**
   * Method getWsPass.
   *
   * @return String
   */
  public String getWsPass() {
    // Returns the password exactly as stored in this field, with no transformation by this class.
    return this.wsPass;
  }

  /**
   * Method setWsPass.
   *
   * @param wsPass
   *          String
   */
  public void setWsPass(String wsPass) {
    // The value is stored exactly as given; this class does not transform it.
    this.wsPass = wsPass;
  }
}
