/*
 * A modal "SPD Server Manager" dialog in which a tree on the left switches the centre area between
 * three manager panels (PsMgr, AclMgr, ServerMgr) held in a CardLayout. The constructor builds the
 * panels, the tree and a Cancel button, then shows the dialog. Because the dialog is modal, the
 * constructor does not return until the dialog is hidden. Cancel and the window's close box both
 * go through dialogDone, which hides the dialog rather than disposing it. valueChanged maps the
 * selected tree row to the card with the matching name.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class EtlDialogWrapper extends JDialog
                                 implements ActionListener,
                                            TreeSelectionListener
{
   private JPanel panel;
   private JButton cancelBut;
   private EtlDialogWrapper dialog = this;

   private JTree tree;
   private JPanel cardPane;
   private PsMgr psMgr;
   private AclMgr aclMgr;
   private ServerMgr srvMgr;
   /**
    * Each card name is used twice, once when the panel is added and once when valueChanged shows
    * it, so the two uses must match exactly.
    */
   private static final String PsmgrCard = "PsMgrCard";
   private static final String AclmgrCard = "AclMgrCard";
   private static final String SrvmgrCard = "SrvMgrCard";

   protected static WAdminResource bundle =
      new WAdminResource(EtlDialogWrapper.class);

   public EtlDialogWrapper(Frame frame)
   {
      // The final true makes the dialog modal, so the show() call at the end of this constructor
      // blocks until dialogDone hides the dialog.
      super(frame, "SPD Server Manager", true);

      // Setup Button Bundle
      String labelPrefix = "Plugin.EtlDialogWrapper.Dialog.";
      String tipPrefix = "Plugin.EtlDialogWrapper.Dialog.";

      BorderLayout layout = new BorderLayout();

      panel = new JPanel(layout);

      dialog.setSize(800, 600);
      dialog.setLocationRelativeTo( null );

      // Cancel button at the bottom
      cancelBut = new JButton(bundle.getString(labelPrefix + "Cancel.txt"));
      cancelBut.setActionCommand("Cancel");
      cancelBut.addActionListener(this);
      panel.add(cancelBut, BorderLayout.SOUTH);

      // Build Card components
      cardPane = new JPanel(new CardLayout());

      // A single ServUtil instance is passed to all three managers, so any state it holds is
      // shared between the panels.
      ServUtil serv = new ServUtil();

      psMgr = new PsMgr(null, serv);
      // CardLayout initially displays the first card added, so the order of these adds decides
      // which panel appears before any selection is made.
      cardPane.add(PsmgrCard, psMgr.getComponent());

      aclMgr = new AclMgr(null, serv);
      cardPane.add(AclmgrCard, aclMgr.getComponent());

      srvMgr = new ServerMgr(null, serv);
      cardPane.add(SrvmgrCard, srvMgr.getComponent());

      // Add the cards in the center
      panel.add(cardPane, BorderLayout.CENTER);

      // Now the selection tree on the left pane
      DefaultMutableTreeNode node;
      DefaultMutableTreeNode top = new DefaultMutableTreeNode(
                                bundle.getString(labelPrefix + "Tree.Top.txt"));

      node = new DefaultMutableTreeNode(
                                bundle.getString(labelPrefix + "Tree.PsMgr.txt"));
      top.add(node);

      node = new DefaultMutableTreeNode(
                                bundle.getString(labelPrefix + "Tree.AclMgr.txt"));
      top.add(node);

      node = new DefaultMutableTreeNode(
                                bundle.getString(labelPrefix + "Tree.SrvMgr.txt"));
      top.add(node);

      // The root is at row 0 and its three children are at rows 1 to 3, in the order they were
      // added above; valueChanged depends on this order.
      tree = new JTree(top);
      // The listener is registered before setSelectionRow(1), so selecting that row fires
      // valueChanged and shows the PsMgr card straight away.
      tree.addTreeSelectionListener(this);
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      tree.setSelectionRow(1);   // PsMgr is default

      JScrollPane treeView = new JScrollPane(tree);

      panel.add(treeView, BorderLayout.WEST);

      getContentPane().add(panel);

      // Closing the window does nothing by default, so the closing event is routed through
      // dialogDone and the dialog is only hidden.
      dialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      dialog.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent we)
         {
            dialogDone();
         }
      });

      dialog.show();
   }

   private void dialogDone()
   {
      dialog.hide();
   }

   public void actionPerformed(ActionEvent ae)
   {
      // Only the Cancel button sets an action command, and the comparison ignores case; any other
      // command is only reported on stderr.
      if (ae.getActionCommand().equalsIgnoreCase("cancel"))
      {
         dialogDone();
      } else {
         System.err.println("Error Action Event on Add: \"" + ae.getActionCommand() + "\" " + ae);
      }
   }

// TreeSelectionListener method
   public void valueChanged(TreeSelectionEvent tse)
   {
      int[] rows = tree.getSelectionRows();

      // Single-tree selection normally leaves one row; anything else is ignored, and the current
      // card stays visible.
      if (rows.length != 1) return;

      CardLayout cl = (CardLayout) cardPane.getLayout();

      // Row 0, the root, matches none of these branches, so selecting it leaves the current card
      // in place.
      if (rows[0] == 1)
      {
         psMgr.getComponent();
         cl.show(cardPane, PsmgrCard);
      } else if (rows[0] == 2) {
         aclMgr.getComponent();
         cl.show(cardPane, AclmgrCard);
      } else if (rows[0] == 3) {
         srvMgr.getComponent();
         cl.show(cardPane, SrvmgrCard);
      }
   } // valueChanged

}
