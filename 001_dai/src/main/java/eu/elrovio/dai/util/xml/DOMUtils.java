package eu.elrovio.dai.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for reading DOM trees.
 */
public final class DOMUtils {

    private DOMUtils() {}

    /**
     * Returns the child elements of parent with the given tag, in document order; deeper elements
     * are left out.
     */
    public static NodeList getDirectChildrenElementsByTagName(Node parent, String tag) {
        final List<Node> found = new ArrayList<Node>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(((Element) n).getTagName())) found.add(n);
        }
        return new NodeList() {
            public Node item(int index) {
                return index >= 0 && index < found.size() ? found.get(index) : null;
            }

            public int getLength() {
                return found.size();
            }
        };
    }

}
