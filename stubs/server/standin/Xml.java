package standin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Part of the stand-in IM server (it stands in for the messenger's IM server): one stanza of the
 * IM stream as the stand-in reads and writes it. The stream carries one top-level element per
 * stanza, without namespaces; the operation is the "type" attribute. Replies are written without
 * whitespace between elements, since several client parsers step token by token.
 */
final class Xml {

	final String name;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<Xml> children = new ArrayList<Xml>();
	String text;

	Xml(String name) {
		this.name = name;
	}

	/** Sets an attribute; a null value leaves it out. */
	Xml a(String key, Object value) {
		if (value != null) {
			attrs.put(key, String.valueOf(value));
		}
		return this;
	}

	String get(String key) {
		return attrs.get(key);
	}

	String get(String key, String def) {
		String v = attrs.get(key);
		return v == null || v.isEmpty() ? def : v;
	}

	Xml add(Xml child) {
		children.add(child);
		return this;
	}

	Xml text(String t) {
		text = t;
		return this;
	}

	Xml child(String childName) {
		for (Xml c : children) {
			if (c.name.equals(childName)) {
				return c;
			}
		}
		return null;
	}

	List<Xml> all(String childName) {
		List<Xml> list = new ArrayList<Xml>();
		for (Xml c : children) {
			if (c.name.equals(childName)) {
				list.add(c);
			}
		}
		return list;
	}

	Xml copy() {
		Xml x = new Xml(name);
		x.attrs.putAll(attrs);
		x.text = text;
		for (Xml c : children) {
			x.children.add(c.copy());
		}
		return x;
	}

	String toXml() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue(), true)).append('"');
		}
		if (children.isEmpty() && text == null) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (text != null) {
			sb.append(escape(text, false));
		}
		for (Xml c : children) {
			c.write(sb);
		}
		sb.append("</").append(name).append('>');
	}

	static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append(attribute ? "&quot;" : "\""); break;
			case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
			case '\r': sb.append(attribute ? "&#13;" : "\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Parses one complete element (attribute names are taken as written, trimmed). */
	static Xml parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		return from(root);
	}

	private static Xml from(Element e) {
		Xml x = new Xml(e.getTagName());
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node n = map.item(i);
			x.attrs.put(n.getNodeName().trim(), n.getNodeValue());
		}
		StringBuilder text = null;
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				x.children.add(from((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (text == null) {
					text = new StringBuilder();
				}
				text.append(n.getNodeValue());
			}
		}
		if (text != null && (x.children.isEmpty() || text.toString().trim().length() > 0)) {
			x.text = text.toString();
		}
		return x;
	}

	/**
	 * Cuts the decrypted character stream of one connection into top-level stanzas. Frames
	 * normally hold one stanza each, but nothing here relies on it. A stream header
	 * ("&lt;stream:stream ...&gt;", never closed) and its end tag come out as tokens of their own;
	 * an XML declaration and whitespace keep-alives are dropped.
	 */
	static final class Splitter {
		private final StringBuilder buf = new StringBuilder();

		List<String> feed(String chunk) {
			buf.append(chunk);
			List<String> out = new ArrayList<String>();
			int pos = 0;
			while (true) {
				int start = buf.indexOf("<", pos);
				if (start < 0) {
					pos = buf.length();
					break;
				}
				if (buf.indexOf("<?", start) == start) {
					int end = buf.indexOf("?>", start);
					if (end < 0) {
						pos = start;
						break;
					}
					pos = end + 2;
					continue;
				}
				if (buf.indexOf("<!--", start) == start) {
					int end = buf.indexOf("-->", start);
					if (end < 0) {
						pos = start;
						break;
					}
					pos = end + 3;
					continue;
				}
				if (buf.indexOf("<stream:stream", start) == start || buf.indexOf("</stream:stream", start) == start) {
					int end = tagEnd(start);
					if (end < 0) {
						pos = start;
						break;
					}
					out.add(buf.substring(start, end + 1));
					pos = end + 1;
					continue;
				}
				int end = elementEnd(start);
				if (end < 0) {
					pos = start;
					break;
				}
				out.add(buf.substring(start, end + 1));
				pos = end + 1;
			}
			buf.delete(0, pos);
			return out;
		}

		/** Index of the '>' closing the tag that opens at start, honouring quoted values. */
		private int tagEnd(int start) {
			char quote = 0;
			for (int i = start + 1; i < buf.length(); i++) {
				char c = buf.charAt(i);
				if (quote != 0) {
					if (c == quote) {
						quote = 0;
					}
				} else if (c == '"' || c == '\'') {
					quote = c;
				} else if (c == '>') {
					return i;
				}
			}
			return -1;
		}

		/** Index of the last '>' of the element that opens at start, or -1 while incomplete. */
		private int elementEnd(int start) {
			int depth = 0;
			int i = start;
			while (i >= 0 && i < buf.length()) {
				int end = tagEnd(i);
				if (end < 0) {
					return -1;
				}
				if (buf.charAt(i + 1) == '/') {
					depth--;
				} else if (buf.charAt(end - 1) != '/') {
					depth++;
				}
				if (depth <= 0) {
					return end;
				}
				i = buf.indexOf("<", end + 1);
			}
			return -1;
		}
	}
}
