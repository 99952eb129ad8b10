package com.evreto.commons.utils;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * An IMemento over a DOM element: attributes are XML attributes, children are child elements
 * named by their type, and text data is the element's text.
 */
public class XMLMemento implements IMemento {
	private Document document;
	private Element element;

	private XMLMemento(Document document, Element element) {
		this.document = document;
		this.element = element;
	}

	/**
	 * A new, empty document whose root element has the given type.
	 */
	public static XMLMemento createWriteRoot(String type) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement(type);
		document.appendChild(root);
		return new XMLMemento(document, root);
	}

	/**
	 * Parses a document and returns its root element.
	 */
	public static XMLMemento createReadRoot(Reader reader) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
		return new XMLMemento(document, document.getDocumentElement());
	}

	/**
	 * Writes the whole document, indented, as UTF-8 XML, and closes the writer.
	 */
	public void save(Writer writer) throws Exception {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(writer));
		} finally {
			writer.close();
		}
	}

	@Override
	public IMemento createChild(String type) {
		Element child = document.createElement(type);
		element.appendChild(child);
		return new XMLMemento(document, child);
	}

	@Override
	public IMemento getChild(String type) {
		IMemento[] children = getChildren(type);
		return children.length > 0 ? children[0] : null;
	}

	@Override
	public IMemento[] getChildren(String type) {
		List<IMemento> list = new ArrayList<IMemento>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && type.equals(node.getNodeName())) {
				list.add(new XMLMemento(document, (Element) node));
			}
		}
		return list.toArray(new IMemento[list.size()]);
	}

	@Override
	public String[] getAttributeKeys() {
		NamedNodeMap attributes = element.getAttributes();
		String[] keys = new String[attributes.getLength()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = attributes.item(i).getNodeName();
		}
		return keys;
	}

	@Override
	public String getString(String key) {
		return element.hasAttribute(key) ? element.getAttribute(key) : null;
	}

	@Override
	public Integer getInteger(String key) {
		try {
			return Integer.valueOf(getString(key));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public Float getFloat(String key) {
		try {
			return Float.valueOf(getString(key));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	@Override
	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(getString(key));
	}

	@Override
	public String getTextData() {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Text) return node.getNodeValue();
		}
		return null;
	}

	@Override
	public void putString(String key, String value) {
		// A null value leaves the attribute out, so it reads back as missing.
		if (value == null) return;
		element.setAttribute(key, value);
	}

	@Override
	public void putInteger(String key, int value) {
		element.setAttribute(key, Integer.toString(value));
	}

	@Override
	public void putFloat(String key, float value) {
		element.setAttribute(key, Float.toString(value));
	}

	@Override
	public void putBoolean(String key, boolean value) {
		element.setAttribute(key, Boolean.toString(value));
	}

	@Override
	public void putTextData(String data) {
		element.appendChild(document.createTextNode(data));
	}
}
