/*
 * Loads the bundled asset OmpClientSettings.xml in one of two ways: as UTF-8 text, or parsed by
 * ConfSaxHandler into a list of ConfUrlField objects, one per OMPClient element. Both methods
 * print errors and swallow them instead of throwing.
 */
package com.cmcc.omp.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ConfParser
{
  public static String getConfFile(Context context)
  {
    // Stays empty if the asset cannot be opened or read.
    String content = "";
    try
    {
      AssetManager assetManager = context.getAssets();
      InputStream inputStream = assetManager.open("OmpClientSettings.xml");
      int size = inputStream.available();
      byte[] buffer = new byte[size];
      inputStream.read(buffer);
      inputStream.close();
      content = new String(buffer, "UTF-8");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return content;
  }

  public static List getConfFileRe(Context context)
  {
    // Stays null if opening or parsing fails, so callers must handle a null list.
    List configs = null;
    try
    {
      AssetManager assetManager = context.getAssets();
      InputStream inputStream = assetManager.open("OmpClientSettings.xml");
      SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
      // The handler matches element and attribute local names, and SAX fills those in only when
      // namespace processing is on.
      saxParserFactory.setNamespaceAware(true);
      SAXParser saxParser = saxParserFactory.newSAXParser();
      ConfSaxHandler handler = new ConfSaxHandler();
      saxParser.parse(inputStream, handler);
      inputStream.close();
      configs = handler.getConfigs();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return configs;
  }
}
