// Stand-in of the host workspace API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.workspace;

import javax.swing.AbstractAction;
import javax.swing.Action;

/** An action whose name and tool tip are the keys &lt;prefix&gt;.Name.txt and &lt;prefix&gt;.Tip.txt of a bundle. */
public abstract class WsAbstractAction extends AbstractAction {
    public WsAbstractAction(WAdminResource bundle, String keyPrefix) {
        String name = bundle.getString(keyPrefix + ".Name.txt");
        if (name != null) {
            putValue(Action.NAME, name);
        }
        String tip = bundle.getString(keyPrefix + ".Tip.txt");
        if (tip != null) {
            putValue(Action.SHORT_DESCRIPTION, tip);
        }
    }
}
