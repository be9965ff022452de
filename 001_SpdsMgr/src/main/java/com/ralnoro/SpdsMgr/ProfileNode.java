package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Leaf navigation node whose custom view, tool bar and context menu all come from one ProfileMgr.
 */
public class ProfileNode extends AbstractNode implements SpdNode {
		/**
		 * The NL language bundle associated with this class.  Used
		 * for all language-based variations; particularly where
		 * multiple strings are required for the same parameter.
		 */
		protected static WAdminResource bundle = new WAdminResource(ProfileNode.class);


        protected ProfileMgr profileMgr;

		private String description = null;

		public ProfileNode(PluginNavigationInterface plugin, ServUtil serv) {
			super(plugin);

			/*
			 * The name is a String representing the name of the category
			 */
			setName(bundle.getString("Plugin.ProfileMgr.Name.txt"));

			/*
			 * The description, briefly provides information regarding the
			 * category.
			 */
			setDescription(bundle.getString("Plugin.ProfileMgr.Description.txt"));

            // The manager is built together with the node, so its view and actions exist from the
            // start. This node is passed to it as its NodeInterface.
            profileMgr = new ProfileMgr(this,serv);
		}


		/**
         * Return true when node is allowed to contain children.  When
         * getAllowsChildren() is false, isLeaf() must be true.
         */
		public boolean getAllowsChildren() {
			// Kept consistent with isLeaf, which returns true.
			return false;
		}


		/**
         * Returns true when node is not allowed children.
         */
		public boolean isLeaf() {
			return true;
		}


		/**
		 * Method returning a <code>List</code> of <code>Action</code>s for extending
		 * the Context Menu.
		 *
		 * @return List of <code>Action</code>s from the profile manager's tool bar actions.
		 */
		public List getContextMenuActions() {
			// Same action list as the tool bar. Each call builds a new list holding the same three
			// Action objects.
			return profileMgr.getToolBarActions();
		}


		/**
         * Return TableModel for List view; there is no list view, so null.
         * @return TableModelInterface instance.
         */
		public TableModelInterface getListViewData() {
			// There is no list view; the node is shown only through getCustomView.
			return null;
		}


		/**
		 * Returns the custom view for this node.
		 * @return CustomViewInterface instance which creates the custom view.
		 */
		public CustomViewInterface getCustomView() {
	 			if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
	 				DiagDialog.writeln("Plugin:ProfileNode getCustomView");

			return profileMgr;
		}

        /**
         * Returns the <code>List</code> of <code>Action</code>s, if any.
         *
         * @return List of <code>Action</code>s, if any.
         */
		public List getToolBarActions() {
			return profileMgr.getToolBarActions();
		}

  
		/**
		 * Returns the status line information.
		 */
		public String getStatusLineText() {

			return null;
		}


		/**
		 * Refresh performs nothing for this node.
		 */
		public void refresh() {}


		/**
         * Returns the description for the node (e.g., for use in status
         * bar when the node is selected).
         */
		public String getDescription() {
			// Throws NullPointerException if setDescription was given null.
			return new String(description);
		}


		/**
         * Sets the node's description.
         *
         * @param d String representing node's description.
         */
		public void setDescription(String d) {
			description = d;
		}


		/**
         * Returns icon for this node.
         *
         * @param size 16 for the small icon; any other value for the large icon.
         */
		public Icon getIcon(final int size) {
			ImageIcon icon = null;

			// Only 16 selects the small icon, and every other size gets the 32 image.
			if (size == 16 ) {
				icon = bundle.getImageIcon("Plugin.ProfileMgr.image");
			} else {
				icon = bundle.getImageIcon("Plugin.ProfileMgr.32.image");
			}
			return icon;
		}
}
