/*
 * A mutable node holding a route string and a list of children, which starts empty.
 */
package app.navigation;

import java.util.ArrayList;

public final class NavNode {
    public final ArrayList children;
    public String route;

    public NavNode() {
        this.children = new ArrayList();
    }
}
