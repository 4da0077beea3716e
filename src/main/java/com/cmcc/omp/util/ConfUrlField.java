/*
 * Holds one set of client endpoint paths, ports and option strings, each preset with a default.
 * Getters are public, but setters are protected final, so only classes in this package, such as
 * ConfSaxHandler, or subclasses can change values. ConfSaxHandler creates one instance for each
 * Settings element that has attributes, and it overrides only the attributes it finds.
 */
package com.cmcc.omp.util;

public class ConfUrlField
{
  /**
   * URL defaults are paths that start with a slash and carry no host. GlobalTerRegisterUrl and
   * GlobalEnablerCallingUrl share the same default path.
   */
  private String GlobalTerRegisterUrl = "/1.0/ompregistrationrequest";
  private String GlobalGetSeedUrl = "/1.1/SeedRequest11";
  private String GlobalProductSubUrl = "/1.0/terminalsubscription";
  private String GlobalProductSubUrl2 = "/1.1/terminalsubscription11";
  private String GlobalEnablerCallingUrl = "/1.0/ompregistrationrequest";
  private String GlobalProductQueryUrl = "/1.0/queryproductlist";
  private String GlobalProductUnsubUrl = "/1.0/terminalunscriptionreq";
  private String GlobalTerProductSubQuery = "/1.0/terproductsubquery";
  private String GlobalSubVerificationUrl = "/1.1/requestsubverificationurl";
  /**
   * Ports are kept as strings and never parsed here, so a non-numeric value from the XML is stored
   * as given.
   */
  private String HttpPort = "9085";
  private String HttpsPort = "9084";
  /**
   * AppType, TestMode and InAppBilling are also plain strings, and nothing here checks their
   * values.
   */
  private String AppType = "1";
  private String TestMode = "0";
  private String InAppBilling = "0";
  /**
   * SMSInitCode defaults to a fixed digit string, which ConfSaxHandler replaces only when the
   * Settings element has an SMSInitCode attribute.
   */
  private String SMSInitCode = "10658404407";

  public String getHttpPort()
  {
    return this.HttpPort;
  }

  /**
   * Setters store the value as given, including an empty string, with no validation.
   */
  protected final void setHttpPort(String value)
  {
    this.HttpPort = value;
  }

  public String getHttpsPort()
  {
    return this.HttpsPort;
  }

  protected final void setHttpsPort(String value)
  {
    this.HttpsPort = value;
  }

  /**
   * There is no getter for AppType, so its value is visible only through toString.
   */
  protected final void setAppType(String value)
  {
    this.AppType = value;
  }

  public String getTestMode()
  {
    return this.TestMode;
  }

  protected final void setTestMode(String value)
  {
    this.TestMode = value;
  }

  protected final void setGlobalTerRegisterUrl(String value)
  {
    this.GlobalTerRegisterUrl = value;
  }

  protected final void setGlobalGetSeedUrl(String value)
  {
    this.GlobalGetSeedUrl = value;
  }

  protected final void setGlobalProductSubUrl(String value)
  {
    this.GlobalProductSubUrl = value;
  }

  protected final void setGlobalEnablerCallingUrl(String value)
  {
    this.GlobalEnablerCallingUrl = value;
  }

  protected final void setGlobalProductQueryUrl(String value)
  {
    this.GlobalProductQueryUrl = value;
  }

  protected final void setGlobalProductUnsubUrl(String value)
  {
    this.GlobalProductUnsubUrl = value;
  }

  protected final void setGlobalTerProductSubQuery(String value)
  {
    this.GlobalTerProductSubQuery = value;
  }

  protected final void setGlobalSubVerificationUrl(String value)
  {
    this.GlobalSubVerificationUrl = value;
  }

  public String getGlobalTerRegisterUrl()
  {
    return this.GlobalTerRegisterUrl;
  }

  public String getGlobalGetSeedUrl()
  {
    return this.GlobalGetSeedUrl;
  }

  public String getGlobalProductSubUrl()
  {
    return this.GlobalProductSubUrl;
  }

  public String getGlobalProductSubUrl2()
  {
    return this.GlobalProductSubUrl2;
  }

  protected final void setGlobalProductSubUrl2(String value)
  {
    this.GlobalProductSubUrl2 = value;
  }

  public String getGlobalProductQueryUrl()
  {
    return this.GlobalProductQueryUrl;
  }

  public String getGlobalProductUnsubUrl()
  {
    return this.GlobalProductUnsubUrl;
  }

  public String getGlobalTerProductSubQuery()
  {
    return this.GlobalTerProductSubQuery;
  }

  /**
   * Returns the value set by setGlobalSubVerificationUrl. Note that the getter name ends in URL
   * while the setter name ends in Url.
   */
  public String getGlobalSubVerificationURL()
  {
    return this.GlobalSubVerificationUrl;
  }

  public String getInAppBilling()
  {
    return this.InAppBilling;
  }

  protected final void setInAppBilling(String value)
  {
    this.InAppBilling = value;
  }

  @Override
  public String toString()
  {
    // Includes eleven of the fifteen fields, leaving out GlobalProductSubUrl2,
    // GlobalSubVerificationUrl, InAppBilling and SMSInitCode.
    return "ConfUrlField [GlobalTerRegisterUrl=" + this.GlobalTerRegisterUrl + ", GlobalGetSeedUrl=" + this.GlobalGetSeedUrl + ", GlobalProductSubUrl=" + this.GlobalProductSubUrl + ", GlobalEnablerCallingUrl=" + this.GlobalEnablerCallingUrl + ", GlobalProductQueryUrl=" + this.GlobalProductQueryUrl + ", GlobalProductUnsubUrl=" + this.GlobalProductUnsubUrl + ", GlobalTerProductSubQuery=" + this.GlobalTerProductSubQuery + ", HttpPort=" + this.HttpPort + ", HttpsPort=" + this.HttpsPort + ", AppType=" + this.AppType + ", TestMode=" + this.TestMode + "]";
  }

  public String getSMSInitCode()
  {
    return this.SMSInitCode;
  }

  protected final void setSMSInitCode(String value)
  {
    this.SMSInitCode = value;
  }
}
