// Stand-in of the host's JavaHelp helper (not the real host): only the members SPDS Manager calls.
package com.ralnoro.swing.util;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/** Finds help sets (resource help/&lt;name&gt;.hs) and shows help topics with the JavaHelp viewer. */
public class SASJavaHelp {
    private ClassLoader loader = SASJavaHelp.class.getClassLoader();
    private final Map<String, HelpSet> helpSets = new HashMap<>();
    private final Map<HelpSet, HelpBroker> brokers = new HashMap<>();
    private HelpSet defaultSet;
    private Window activationWindow;

    public SASJavaHelp() {
    }

    public void setDefaultClassLoader(ClassLoader loader) {
        this.loader = loader;
    }

    /** Loads help/&lt;name&gt;.hs through the class loader; null if there is none. */
    public HelpSet getHelpSet(String name) {
        HelpSet hs = helpSets.get(name);
        if (hs == null) {
            URL url = HelpSet.findHelpSet(loader, "help/" + name + ".hs");
            if (url == null) {
                return null;
            }
            try {
                hs = new HelpSet(loader, url);
            } catch (HelpSetException e) {
                System.err.println("SASJavaHelp: bad help set " + url + ": " + e);
                return null;
            }
            helpSets.put(name, hs);
        }
        defaultSet = hs;
        return hs;
    }

    /** The window the help viewer belongs to (needed when it is opened from a modal dialog). */
    public void setActivationWindow(Window window) {
        activationWindow = window;
    }

    /** F1 on the component (or anything inside it) shows the topic helpId of the named help set. */
    public void enableHelpKey(Component c, String helpSetName, String helpId) {
        Runnable show = () -> show(getHelpSet(helpSetName), helpId);
        if (c instanceof JComponent) {
            JComponent jc = (JComponent) c;
            jc.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "sasJavaHelp");
            jc.getActionMap().put("sasJavaHelp", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    show.run();
                }
            });
        } else {
            c.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_F1) {
                        show.run();
                    }
                }
            });
        }
    }

    /** Opens the help viewer at helpId in the help set last returned by getHelpSet. */
    public void showContext(String helpId) {
        show(defaultSet, helpId);
    }

    private void show(HelpSet hs, String helpId) {
        if (hs == null) {
            System.err.println("SASJavaHelp: no help set for topic " + helpId);
            return;
        }
        HelpBroker broker = brokers.computeIfAbsent(hs, HelpSet::createHelpBroker);
        if (activationWindow != null && broker instanceof DefaultHelpBroker) {
            ((DefaultHelpBroker) broker).setActivationWindow(activationWindow);
        }
        try {
            broker.setCurrentID(helpId);
        } catch (BadIDException e) {
            System.err.println("SASJavaHelp: unknown help topic " + helpId);
        }
        broker.setDisplayed(true);
    }
}
