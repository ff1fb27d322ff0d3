/*
 * A map of named text values, read from an XML file whose root holds one element per value, e.g.
 * <settings><set name="appName" value="Editor"/></settings>.
 */
package hgb.lib.internal;

import hgb.lib.xml.ChildNodeIterator;
import hgb.lib.xml.HGBaseXMLTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Eine Tabelle benannter Werte.
 */
public class IntBooleanStringMap extends HashMap<String, String> {

	private static final long serialVersionUID = 424781080L;

	/**
	 * Liest die Werte aus einer XML-Datei.
	 * 
	 * @param in        die XML-Daten.
	 * @param rootName  der Name des Wurzel-Elements.
	 * @param entryName der Name der Wert-Elemente.
	 * @param nameAttr  das Attribut mit dem Namen.
	 * @param valueAttr das Attribut mit dem Wert.
	 * @throws IOException wenn die Daten nicht gelesen werden koennen.
	 */
	public void fromFile(InputStream in, String rootName, String entryName, String nameAttr, String valueAttr) throws IOException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Could not read " + rootName + ": " + e.getMessage(), e);
		}
		if (!rootName.equals(root.getNodeName())) {
			throw new IOException("Missing root element " + rootName);
		}
		ChildNodeIterator.run(new ChildNodeIterator(root, null) {
			@Override
			public void performNode(Node node, int noOfChilds, Object obj) {
				String name = HGBaseXMLTools.getAttributeValue(node, nameAttr);
				if (entryName.equals(node.getNodeName()) && name != null) {
					put(name, HGBaseXMLTools.getAttributeValue(node, valueAttr));
				}
			}
		});
	}
}
