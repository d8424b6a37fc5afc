// Stand-in for the Payeco plug-in's XML mapper: writes an object's String fields as
// <root><field>value</field>...</root> (values XML-escaped) and reads that form back into a new
// instance of the given class. The int mode argument is ignored.
package com.payeco.android.plugin.http.parse;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlTool {

    public static String objectToXml(Object obj) {
        StringBuilder sb = new StringBuilder("<root>");
        try {
            for (Field f : obj.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object v = f.get(obj);
                if (f.getType() == String.class && v != null) {
                    String s = ((String) v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    sb.append('<').append(f.getName()).append('>').append(s).append("</").append(f.getName()).append('>');
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return sb.append("</root>").toString();
    }

    public static Object xmlToObject(String xml, Class cls, int mode) {
        if (xml == null) {
            return null;
        }
        try {
            Object obj = cls.newInstance();
            Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml);
            while (m.find()) {
                try {
                    Field f = cls.getDeclaredField(m.group(1));
                    f.setAccessible(true);
                    f.set(obj, m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
                } catch (NoSuchFieldException ignored) {
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
