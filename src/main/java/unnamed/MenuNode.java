/*
 * Menu tree node that holds display strings and the ids of its children. Those ids are turned into
 * nodes through the SectionParser only when getChildren is called, so children added before their
 * sections exist are still found later. Nodes sort by name, ignoring case.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MenuNode implements Comparable {

    /**
     * Holds child ids, not nodes; each getChildren call looks them up again through resolver.
     */
    private List children = new ArrayList();
    private String id = "";
    private String href = "";
    private final SectionParser resolver;
    private String tooltip = "";
    private String name = "";
    private String label = "";

    public MenuNode(SectionParser resolver) {
        this.resolver = resolver;
    }

    public void addChild(String id) {
        children.add(id);
    }

    public int compareTo(Object o) {
        // A node whose name was set to null compares equal to every node; otherwise names compare
        // ignoring case, so "apple" sorts before "Banana".
        if (name == null) {
            return 0;
        }
        else {
            MenuNode n = (MenuNode)o;
            return name.compareToIgnoreCase(n.name);
        }
    }

    public MenuNode[] getChildren() {
        MenuNode[] result = new MenuNode[children.size()];
        for (int i = 0; i < result.length; i++) {
            String nodeId = (String)children.get(i);
            // The result follows the order of the addChild calls, and each id is resolved fresh on
            // every call.
            result[i] = resolver.sectionFor(nodeId);
        }
        return result;
    }

    public String getHref() {
        return href;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
