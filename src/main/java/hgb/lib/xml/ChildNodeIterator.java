/*
 * Visits the element children of one XML node in document order and hands each to performNode,
 * together with the number of element children and the caller's object.
 */
package hgb.lib.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Durchlaeuft die Kind-Elemente eines XML-Knotens.
 */
public abstract class ChildNodeIterator {

	private final Node parent;
	private final Object obj;

	public ChildNodeIterator(Node parent, Object obj) {
		this.parent = parent;
		this.obj = obj;
	}

	/**
	 * Wird fuer jedes Kind-Element aufgerufen.
	 * 
	 * @param node       das Kind-Element.
	 * @param noOfChilds die Anzahl der Kind-Elemente.
	 * @param obj        das beim Erzeugen uebergebene Objekt.
	 */
	public abstract void performNode(Node node, int noOfChilds, Object obj);

	public static void run(ChildNodeIterator iterator) {
		List<Node> elements = new ArrayList<>();
		NodeList children = iterator.parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elements.add(children.item(i));
			}
		}
		for (Node node : elements) {
			iterator.performNode(node, elements.size(), iterator.obj);
		}
	}
}
