/*
 * XML helpers.
 */
package hgb.lib.xml;

import org.w3c.dom.Node;

/**
 * Hilfsfunktionen fuer XML.
 */
public final class HGBaseXMLTools {

	private HGBaseXMLTools() {
	}

	/**
	 * Gibt den Wert eines Attributs zurueck.
	 * 
	 * @param node das Element.
	 * @param name der Name des Attributs.
	 * @return der Wert, oder null, wenn das Attribut fehlt.
	 */
	public static String getAttributeValue(Node node, String name) {
		Node attribute = node.getAttributes() != null ? node.getAttributes().getNamedItem(name) : null;
		return attribute != null ? attribute.getNodeValue() : null;
	}
}
