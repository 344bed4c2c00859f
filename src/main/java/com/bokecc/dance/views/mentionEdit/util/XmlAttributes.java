/*
 * Reads attributes of the element the HTML parser is opening, which Html.TagHandler does not pass
 * along, by reaching through private fields of the XMLReader: its new element, that element's
 * attribute set, and the set's flat data array and count. Both methods walk the same path; one
 * collects every name and value, the other returns the first value for a key.
 */
package com.bokecc.dance.views.mentionEdit.util;

import android.text.Editable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * xml标签属性的解析工具
 */
public class XmlAttributes {

    /**
     * 通过反射的方式获取Xml标签属性的键值对（data数组中每个属性占5项，键在下标1，值在下标4）
     */
    public static Map<String, String> getAttributeMap(String tag, Editable output, XMLReader xmlReader) {
        Map<String, String> rst = new HashMap<String, String>();
        try {
            // 获取theNewElement对象
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);

            // 获取theAtts对象
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);

            // 获取data数组
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] dataArray = (String[]) dataField.get(atts);

            // 获取length长度
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            // Attribute i has its name at i*5+1 and its value at i*5+4; for i = 2 that is indices
            // 11 and 14. A repeated name keeps the last value.
            for (int i = 0; i < len; i++) {
                rst.put(dataArray[i * 5 + 1], dataArray[i * 5 + 4]);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // When a field is missing or inaccessible the loop never runs, so the map comes back
        // empty.
        return rst;
    }

    /**
     * 获取某个属性的值
     */
    public static String getAttribute(XMLReader xmlReader, String key) {
        try {
            // 获取theNewElement对象
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            // No element being opened means no attributes, so null.
            if (element == null) return null;

            // 获取theAtts对象
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);

            // 获取data数组
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] dataArray = (String[]) dataField.get(atts);

            // 获取length长度
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            for (int i = 0; i < len; i++) {
                if (key.equals(dataArray[i * 5 + 1])) {
                    return dataArray[i * 5 + 4];
                }
            }
        } catch (Exception e) {
            // Any exception here, including a failed cast, makes the method return null.
            e.printStackTrace();
        }
        return null;
    }
}
