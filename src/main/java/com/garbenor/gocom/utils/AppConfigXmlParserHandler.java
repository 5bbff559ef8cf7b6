/*
 * Loads the app's settings from the settings.xml asset into the static AppConfig.appConfigMap. A
 * pull parser walks the file, and for each "setting" element it stores the element's name and
 * value attributes. Parsing ends at the closing "settings" tag. Any failure, such as a missing
 * asset or bad XML, is printed and swallowed, and the entries stored before the error stay in the
 * map.
 */
package com.garbenor.gocom.utils;

import android.content.Context;
import android.util.Xml;

import com.garbenor.gocom.config.AppConfig;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析settings.xml配置文件
 *
 */
public class AppConfigXmlParserHandler {
    Context context;

    public AppConfigXmlParserHandler(Context context) {
        this.context = context;
    }

    public void  getConfig() {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(context.getAssets().open("settings.xml"), "utf-8");
            boolean done = false;
            while (!done) {
                // The loop stops only at the closing settings tag; start tags of other elements
                // and all text are passed over.
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("setting")) {
                            // getAttributeValue returns null when an attribute is absent, so a
                            // setting without name or value is stored with a null key or value.
                            String name = parser.getAttributeValue(null, "name");
                            String value= parser.getAttributeValue(null, "value");
                            AppConfig.appConfigMap.put(name,value);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Note the plural: "setting" elements hold the data, while closing the
                        // outer "settings" element ends the parse.
                        if (parser.getName().equals("settings")) {
                            done = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
