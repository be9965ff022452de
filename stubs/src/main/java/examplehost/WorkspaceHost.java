// Short example host, not the real product: a workspace frame whose Tools menu holds the shortcut
// plug-ins (here SPDS Manager's SpdsEtlPlugin) and calls onSelected() when an entry is chosen.
package examplehost;

import com.ralnoro.SpdsMgr.SpdsEtlPlugin;
import com.ralnoro.wadmin.plugins.ShortcutInterface;
import com.ralnoro.workspace.Workspace;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class WorkspaceHost extends Workspace {
    private static final int TOOLS_MENU = 2;
    private final ShortcutInterface[] shortcuts = { new SpdsEtlPlugin() };

    public WorkspaceHost() {
        super("Example workspace host");              // registers this frame as Workspace.getWorkspace()
        JMenu tools = new JMenu("Tools");
        for (ShortcutInterface p : shortcuts) {
            p.initPlugin();
            if (p.getLocations() == TOOLS_MENU) {
                JMenuItem item = p.getMenuItem();
                if (item.getToolTipText() == null) item.setToolTipText(p.getDescription());
                item.addActionListener(e -> p.onSelected());   // the item's own action does nothing
                tools.add(item);
            }
        }
        JMenuBar bar = new JMenuBar();
        bar.add(tools);
        setJMenuBar(bar);
        getContentPane().add(new JLabel("Choose an entry of the Tools menu.", SwingConstants.CENTER));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                for (ShortcutInterface p : shortcuts) p.dispose();
            }
        });
        setSize(700, 450);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new WorkspaceHost().setVisible(true));
    }
}
