package com.ralnoro.SpdsMgr;

import static org.junit.Assert.*;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

// The plug-in as its hosts load it: root page, manager views, About, and the workspace's Tools entry.
public class PluginTest {

    static <T> List<T> find(Component c, Class<T> kind, List<T> found) {
        if (kind.isInstance(c)) found.add(kind.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) find(child, kind, found);
        return found;
    }

    // J1: the root page shows each manager's name and description; its button asks the host to select it
    @Test public void rootPageListsManagersAndSelectsOne() {
        Plugin plugin = new Plugin(new ConsoleInterface() { });
        RootNode root = (RootNode) plugin.getRootNode();
        List<PluginChangeEvent> events = new ArrayList<>();
        plugin.addPluginChangeListener(events::add);

        Component page = root.getCustomView().getComponent();
        List<JButton> buttons = find(page, JButton.class, new ArrayList<>());
        List<String> texts = new ArrayList<>();
        for (JTextArea t : find(page, JTextArea.class, new ArrayList<>())) texts.add(t.getText());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            AbstractNode child = (AbstractNode) root.getChildAt(i);
            names.add(buttons.get(i).getText());
            assertEquals(child.getName(), buttons.get(i).getText());
            assertTrue(texts.contains(((SpdNode) child).getDescription()));
        }
        assertTrue(names.containsAll(List.of("ACL Manager", "Password Manager", "Server Manager",
                                             "Profile Manager", "Proxy Manager")));

        buttons.get(1).doClick();
        assertEquals(1, events.size());
        assertEquals(4, events.get(0).getEventType());
        assertSame(root.getChildAt(1), events.get(0).getNode());
    }

    // J2 prerequisite: every manager builds its view with named actions, Connect among them;
    // the view shows when its node is selected (event 4) and hides on other events
    @Test public void managerViewsBuildWithTheirActions() {
        Plugin plugin = new Plugin(new ConsoleInterface() { });
        RootNode root = (RootNode) plugin.getRootNode();
        for (int i = 0; i < root.getChildCount(); i++) {
            AbstractNode child = (AbstractNode) root.getChildAt(i);
            Component view = child.getCustomView().getComponent();
            assertNotNull(view);
            child.getCustomView().pluginChange(new PluginChangeEvent(plugin, 1, child));
            assertFalse(child.getName(), view.isVisible());
            child.getCustomView().pluginChange(new PluginChangeEvent(plugin, 4, child));
            assertTrue(child.getName(), view.isVisible());
            List actions = child.getToolBarActions();
            assertFalse(child.getName(), actions.isEmpty());
            boolean connect = false;
            for (Object a : actions) {
                String name = (String) ((Action) a).getValue(Action.NAME);
                assertNotNull(name);
                connect |= name.startsWith("Connect");
            }
            assertTrue(child.getName(), connect);
        }
    }

    // J5: Help > About
    @Test public void aboutNamesThePlugin() {
        com.ralnoro.workspace.plugins.AboutInterface about = new Plugin(new ConsoleInterface() { }).getAbout();
        assertEquals("SPD Server Manager", about.getFormalName());
        assertNotNull(about.getVersion());
    }

    // H: the workspace's Tools entry opens the "SPD Server Manager" dialog with its three cards
    @Test public void toolsEntryOpensTheManagerDialog() throws Exception {
        new Workspace("test workspace");
        SpdsEtlPlugin etl = new SpdsEtlPlugin();
        etl.initPlugin();
        assertNotNull(etl.getMenuItem().getText());
        Thread t = new Thread(etl::onSelected);   // modal: returns when the dialog closes
        t.start();
        EtlDialogWrapper dialog = ConnectTest.shown(EtlDialogWrapper.class);
        assertEquals("SPD Server Manager", dialog.getTitle());
        JTree tree = find(dialog, JTree.class, new ArrayList<>()).get(0);
        assertEquals(3, tree.getModel().getChildCount(tree.getModel().getRoot()));
        SwingUtilities.invokeAndWait(dialog::dispose);
        t.join(5000);
        assertFalse(t.isAlive());
    }
}
