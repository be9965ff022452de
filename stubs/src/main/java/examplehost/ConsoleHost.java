// Short example host, not the real product: a console that loads the SPDS Manager navigation plug-in
// and does the host's part only (tree, custom view, tool bar, pop-up menu, status line, About, change events).
package examplehost;

import com.ralnoro.SpdsMgr.Plugin;
import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.workspace.plugins.AboutInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.*;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ConsoleHost extends JFrame implements ConsoleInterface {
    private final Plugin plugin;
    private final TreeNode root;
    private final JTree tree;
    private final JPanel viewPane = new JPanel(new BorderLayout());
    private final JToolBar toolBar = new JToolBar();
    private final JLabel statusLine = new JLabel(" ");
    private CustomViewInterface shownView;

    public ConsoleHost() {
        super("Example console host");
        MainConsole.setWorkspace(this);               // parent frame of the plug-in's dialogs
        plugin = new Plugin(this);
        plugin.addPluginChangeListener(this::pluginChanged);
        root = (TreeNode) plugin.getRootNode();

        tree = new JTree(new DefaultTreeModel(root));
        tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean exp,
                                                          boolean leaf, int row, boolean focus) {
                super.getTreeCellRendererComponent(t, value, sel, exp, leaf, row, focus);
                NodeInterface n = (NodeInterface) value;
                setText(n.getName());
                setIcon(n.getIcon(16));
                return this;
            }
        });
        tree.addTreeSelectionListener(e -> showNode(selectedNode()));
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { popup(e); }
            public void mouseReleased(MouseEvent e) { popup(e); }
        });

        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(new JMenuItem("Exit")).addActionListener(e -> dispose());
        JMenu help = new JMenu("Help");
        help.add(new JMenuItem("About")).addActionListener(e -> showAbout());
        bar.add(file);
        bar.add(help);
        setJMenuBar(bar);

        toolBar.setFloatable(false);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), viewPane);
        split.setDividerLocation(220);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(statusLine, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(1000, 700);
        tree.setSelectionRow(0);
    }

    private NodeInterface selectedNode() {
        TreePath p = tree.getSelectionPath();
        return p == null ? null : (NodeInterface) p.getLastPathComponent();
    }

    /** Shows the node's custom view, tool bar and status line. */
    private void showNode(NodeInterface node) {
        viewPane.removeAll();
        toolBar.removeAll();
        statusLine.setText(" ");
        if (node != null) {
            CustomViewInterface view = shownView = node.getCustomView();
            Component c = view == null ? null : view.getComponent();
            if (c != null) viewPane.add(c, BorderLayout.CENTER);
            for (Object a : list(node.getToolBarActions())) {
                if (a instanceof Action) toolBar.add((Action) a); else toolBar.addSeparator();
            }
            String text = node.getStatusLineText();
            statusLine.setText(text == null || text.isEmpty() ? " " : text);
        }
        for (JComponent c : new JComponent[] {viewPane, toolBar, statusLine}) { c.revalidate(); c.repaint(); }
    }

    /** Context menu of the node under the mouse. */
    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        TreePath p = tree.getPathForLocation(e.getX(), e.getY());
        if (p == null) return;
        tree.setSelectionPath(p);
        JPopupMenu menu = new JPopupMenu();
        for (Object a : list(((NodeInterface) p.getLastPathComponent()).getContextMenuActions())) {
            if (a instanceof Action) menu.add((Action) a); else menu.addSeparator();
        }
        if (menu.getComponentCount() > 0) menu.show(tree, e.getX(), e.getY());
    }

    /** The plug-in reported a change: the view shown (the one that reported it) hears of it; type 4 selects the node. */
    private void pluginChanged(PluginChangeEvent event) {
        if (shownView != null) shownView.pluginChange(event);
        if (event.getEventType() == 4 && event.getNode() instanceof AbstractNode) {
            tree.setSelectionPath(new TreePath(new Object[] {root, event.getNode()}));
        }
    }

    private void showAbout() {
        AboutInterface about = plugin.getAbout();
        StringBuilder sb = new StringBuilder("<html><b>").append(about.getFormalName()).append("</b><br>")
                .append(about.getVersion()).append("<br><br>")
                .append(about.getDescription()).append("<br><br>").append(about.getCopyright());
        for (Object info : list(about.getAdditionalInfo())) sb.append("<br>").append(info);
        JOptionPane.showMessageDialog(this, sb.append("</html>").toString(), "About " + plugin.getName(),
                JOptionPane.INFORMATION_MESSAGE, about.getImage() != null ? about.getImage() : plugin.getIcon(32));
    }

    private static List<?> list(List<?> l) {
        return l == null ? List.of() : l;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new ConsoleHost().setVisible(true));
    }
}
