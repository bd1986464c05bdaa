/*
 * Builds and reads cg:ext message child elements: toXML writes the attributes in the order they
 * were set, escaping attribute values and the text, and register maps each given name to one
 * shared provider, which rebuilds an element from the parser's attributes (leaving out xmlns) and
 * its text so that find and getContent can look it up by name.
 */
package com.ttd.chatdemo;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the chat demo's XMPP extension element (com.ttd.chatdemo, not served): a message
 * child element &lt;name xmlns="cg:ext" attr="..."&gt;text&lt;/name&gt; with a parser registered
 * for each name the app sends, so that received messages carry them again.
 */
public class MyExtensionElement implements PacketExtension {
    public static final String NAMESPACE = "cg:ext";
    private final String name;
    private final String value;
    private final Map<String, String> attrs = new LinkedHashMap<>();

    public MyExtensionElement(String name, String value) {
        this.name = name;
        this.value = value == null ? "" : value;
    }

    public void setAttrValue(String key, String val) {
        attrs.put(key, val == null ? "" : val);
    }

    public String getAttrValue(String key) {
        return attrs.get(key);
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getElementName() {
        return name;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        StringBuilder xml = new StringBuilder("<").append(name).append(" xmlns=\"").append(NAMESPACE).append('"');
        for (Map.Entry<String, String> e : attrs.entrySet())
            xml.append(' ').append(e.getKey()).append("=\"").append(StringUtils.escapeForXML(e.getValue())).append('"');
        return xml.append('>').append(StringUtils.escapeForXML(value)).append("</").append(name).append('>');
    }

    /** The text of the first element named name, or null. */
    public static String getContent(Collection<PacketExtension> extensions, String name) {
        MyExtensionElement e = find(extensions, name);
        return e == null ? null : e.value;
    }

    public static MyExtensionElement find(Collection<PacketExtension> extensions, String name) {
        if (extensions != null)
            for (PacketExtension e : extensions)
                if (e instanceof MyExtensionElement && e.getElementName().equals(name))
                    return (MyExtensionElement) e;
        return null;
    }

    /** Lets received messages parse the elements with these names. */
    public static void register(String... names) {
        for (String n : names)
            ProviderManager.addExtensionProvider(n, NAMESPACE, PROVIDER);
    }

    private static final PacketExtensionProvider PROVIDER = new PacketExtensionProvider() {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            String n = parser.getName();
            Map<String, String> a = new LinkedHashMap<>();
            for (int i = 0; i < parser.getAttributeCount(); i++)
                if (!"xmlns".equals(parser.getAttributeName(i)))
                    a.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            StringBuilder text = new StringBuilder();
            int depth = parser.getDepth();
            while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth))
                if (parser.getEventType() == XmlPullParser.TEXT)
                    text.append(parser.getText());
            MyExtensionElement e = new MyExtensionElement(n, text.toString());
            e.attrs.putAll(a);
            return e;
        }
    };
}
