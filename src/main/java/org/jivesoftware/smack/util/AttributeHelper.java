/*
 * Holds a lazily created name-to-value map of XML attributes, filled from an XmlPullParser's
 * current tag, from another helper, from a map or one pair at a time, and writes them back out as
 * an attribute string. Every reader checks for a null map, so an instance that never received an
 * attribute answers with an empty name set, null values and an empty string.
 */
package org.jivesoftware.smack.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class AttributeHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, String> mapAttribute;

    public AttributeHelper() {
    }

    public AttributeHelper(XmlPullParser parser) {
	parserAttribute(parser);
    }

    public AttributeHelper(AttributeHelper attrs) {
	addAttributesByAttrs(attrs);
    }

    /**
     * Copies every attribute of the parser's current tag, overwriting any name already present.
     * The map is only created when the tag has at least one attribute.
     */
    public final void parserAttribute(XmlPullParser parser) {
	int attributeCount = parser.getAttributeCount();
	if (attributeCount > 0) {
	    if (mapAttribute == null)
		mapAttribute = new HashMap<String, String>();
	    for (int count = 0; count < attributeCount; count++)
		mapAttribute.put(parser.getAttributeName(count),
			parser.getAttributeValue(count));
	}
    }

    public final void addAttributesByAttrs(AttributeHelper srcAttrs) {
	// Reads the source's map directly. A source with no attributes passes null, which
	// addAttributes ignores.
	addAttributes(srcAttrs.mapAttribute);
    }

    /**
     * Silently ignores a null or empty name and a null value, so this path never stores a null
     * value.
     */
    public final void addAttribute(String name, String value) {
	if (name == null || name.length() == 0 || value == null)
	    return;
	if (mapAttribute == null)
	    mapAttribute = new HashMap<String, String>();
	mapAttribute.put(name, value);
    }

    public final void addAttributes(Map<String, String> nameValueMap) {
	if (nameValueMap == null)
	    return;
	if (mapAttribute == null)
	    mapAttribute = new HashMap<String, String>();
	mapAttribute.putAll(nameValueMap);
    }

    public final void removeAttribute(String name) {
	if (mapAttribute != null)
	    mapAttribute.remove(name);
    }

    public final Collection<String> getAttributeNames() {
	if (mapAttribute == null)
	    return Collections.emptySet();
	return Collections.unmodifiableCollection(mapAttribute.keySet());
    }

    public final String getAttributeValue(String name) {
	if (mapAttribute == null)
	    return null;
	return mapAttribute.get(name);
    }

    /**
     * Builds a string such as ` a="1" b="x"`, with a leading space before each pair and each value
     * passed through StringUtils.escapeForXML. Pairs come out in HashMap order, not insertion
     * order.
     */
    public final String toAttributeXml() {
	if (mapAttribute == null)
	    return "";
	StringBuilder buf = new StringBuilder();
	for (String key : getAttributeNames()) {
	    buf.append(" ").append(key).append("=\"").append(StringUtils.escapeForXML(getAttributeValue(key))).append("\"");
	}
	return buf.toString();
    }

}
