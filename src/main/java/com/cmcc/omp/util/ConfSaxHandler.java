/*
 * Builds ConfUrlField objects from SAX events. startDocument creates a fresh list. Each Settings
 * element with attributes starts a new ConfUrlField and copies the recognised attributes into it.
 * The closing OMPClient tag appends that field to the list and clears it. Element text is ignored,
 * so all values come from attributes, and any attribute left out keeps the ConfUrlField default.
 * For example, <OMPClient><Settings HttpPort="8080"/></OMPClient> yields one entry with HttpPort
 * "8080" and every other value at its default.
 */
package com.cmcc.omp.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class ConfSaxHandler extends DefaultHandler
{
  /**
   * Null until startDocument runs, so getConfigs returns null before parsing begins.
   */
  private List configs = null;
  private String rootElement = "OMPClient";
  private ConfUrlField configField;
  private String currentElement;

  ConfSaxHandler()
  {
    this.currentElement = null;
  }

  public List getConfigs()
  {
    return this.configs;
  }

  @Override
  public void characters(char[] ch, int start, int length)
  {
  }

  @Override
  public void endElement(String uri, String localName, String qName)
  {
    // Appends whatever configField holds, which is null when no Settings element with attributes
    // came before this closing tag. It then resets the field so the next OMPClient starts empty.
    if (this.rootElement.equals(localName))
    {
      this.configs.add(this.configField);
      this.configField = null;
    }
    this.currentElement = null;
  }

  @Override
  public void startDocument()
  {
    this.configs = new ArrayList();
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    this.rootElement.equals(localName);
    // A second Settings element inside the same OMPClient replaces the first one's field, so only
    // the last is kept.
    if ((localName.equals("Settings")) && (attributes != null) && (attributes.getLength() != 0))
    {
      this.configField = new ConfUrlField();
      int count = attributes.getLength();
      for (int j = 0; j < count; j++)
      {
        String value = attributes.getValue(j);
        String attrName;
        // Matching is by local attribute name, and names not listed below are skipped.
        if ((attrName = attributes.getLocalName(j)).equals("GlobalTerRegisterUrl"))
        {
          this.configField.setGlobalTerRegisterUrl(value);
          continue;
        }
        if (attrName.equals("GlobalGetSeedUrl"))
        {
          this.configField.setGlobalGetSeedUrl(value);
          continue;
        }
        if (attrName.equals("GlobalProductSubUrl"))
        {
          this.configField.setGlobalProductSubUrl(value);
          continue;
        }
        if (attrName.equals("GlobalEnablerCallingUrl"))
        {
          this.configField.setGlobalEnablerCallingUrl(value);
          continue;
        }
        if (attrName.equals("GlobalProductQueryUrl"))
        {
          this.configField.setGlobalProductQueryUrl(value);
          continue;
        }
        if (attrName.equals("GlobalProductUnsubUrl"))
        {
          this.configField.setGlobalProductUnsubUrl(value);
          continue;
        }
        if (attrName.equals("GlobalTerProductSubQuery"))
        {
          this.configField.setGlobalTerProductSubQuery(value);
          continue;
        }
        if (attrName.equals("HttpPort"))
        {
          this.configField.setHttpPort(value);
          continue;
        }
        if (attrName.equals("HttpsPort"))
        {
          this.configField.setHttpsPort(value);
          continue;
        }
        if (attrName.equals("AppType"))
        {
          this.configField.setAppType(value);
          continue;
        }
        if (attrName.equals("TestMode"))
        {
          this.configField.setTestMode(value);
          continue;
        }
        // The attribute name differs from the setter: the GlobalGetSubVerificationUrl attribute
        // feeds the GlobalSubVerificationUrl field.
        if (attrName.equals("GlobalGetSubVerificationUrl"))
        {
          this.configField.setGlobalSubVerificationUrl(value);
          continue;
        }
        if (attrName.equals("GlobalProductSubUrl2"))
        {
          this.configField.setGlobalProductSubUrl2(value);
          continue;
        }
        if (attrName.equals("InAppBilling"))
        {
          this.configField.setInAppBilling(value);
          continue;
        }
        if (!attrName.equals("SMSInitCode"))
          continue;
        this.configField.setSMSInitCode(value);
      }
    }
    this.currentElement = localName;
  }
}
