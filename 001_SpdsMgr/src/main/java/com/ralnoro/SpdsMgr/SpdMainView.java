/*
 * Builds a layered Swing view that lists a node's child nodes as clickable buttons, each beside
 * its description text, under a header carrying two logo images, with a background image placed at
 * the right edge just below the header. Construction runs initView first, which creates the main
 * panel, background label and header, then populateSubManagers, which adds its rows into the
 * centre of that main panel. Each button's action command is the child's index, and pairList
 * records an IntObjPair for the same index, so actionPerformed can map a click back to its child
 * node and fire a plugin change through that child's plugin. setBounds re-lays out the main panel
 * and moves the background on every resize.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.IntObjPair;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.tree.TreeNode;

public class SpdMainView extends JLayeredPane implements CustomViewInterface, ActionListener {


    /**
     * Shared by every instance; supplies the background and the two logo icons by resource key.
     */
    private static WAdminResource bundle = new WAdminResource(SpdMainView.class);

    private AbstractNode m_node;

    private ArrayList m_nameList;
    private ArrayList m_descrList;

    /**
     * Holds one IntObjPair per child, in child order, so entry i always matches the button whose
     * action command is "i".
     */
    private ArrayList pairList;

    private JPanel m_mainPanel = null;

    private JPanel m_headerPanel = null;
    private JLabel m_backgroundLabel = null;

    private Color SAS_BLUE = new Color(0, 49, 156);


    /**
     * The node is cast to AbstractNode, so any other node type throws ClassCastException here.
     */
    public SpdMainView( NodeInterface node, ArrayList itemsList, ArrayList descrList ) {
        m_node = (AbstractNode)node;

        m_nameList = itemsList;
        m_descrList = descrList;

        pairList = new ArrayList();

        initView();

        populateSubManagers(m_nameList, m_descrList);
    }

    // used for root view
    public SpdMainView( RootNode rNode ) {
        // This path leaves m_nameList and m_descrList null.
        m_node = rNode;
        pairList = new ArrayList();
        initView();

        populateSubManagers(null, null);
    }


    /** Return the component that will be displayed by this interface. */
    public Component getComponent() {
        if( DiagDialog.getOption( DiagDialog.PLUGIN_OPS ) )
            DiagDialog.writeln( "SpdMainView.getComponent()." );
        return this;
    }

    /** Return the (contex-menu) actions available for this object. */
    public List getContextMenuActions() {
        if( DiagDialog.getOption( DiagDialog.PLUGIN_OPS ) )
            DiagDialog.writeln( "SpdMainView.getContextMenuActions()." );
        return null;
    }

    /** Return the (SAS object) node associated with this interface. */
    public NodeInterface getNode() {
        if( DiagDialog.getOption( DiagDialog.PLUGIN_OPS ) )
            DiagDialog.writeln( "SpdMainView.getNode() invoked.");
        return m_node;
    }

    /** Return the (tool-bar) actions available for this object. */
    public List getToolBarActions() {
        if( DiagDialog.getOption( DiagDialog.PLUGIN_OPS ) )
            DiagDialog.writeln( "SpdMainView.getToolBarActions()." );
        return null;
    }

    // Over-ridden method
    public void pluginChange(PluginChangeEvent pce) {}

    private void initView() {
        // The main panel is transparent so the background image added later shows through it.
        m_mainPanel = new JPanel(new BorderLayout(0,0));
        m_mainPanel.setOpaque(false);

        // Layer the main components
        add(m_mainPanel);
        // A JLayeredPane is not opaque by default; without setOpaque(true) the white background
        // would not be painted.
        setBackground( Color.WHITE );
        setOpaque(true);

        //Insert the background Graphic
        ImageIcon icon = bundle.getImageIcon("Plugin.SpdBackground.image");
        m_backgroundLabel = new JLabel(icon);
        // The size is set by hand because a JLayeredPane has no layout manager, and setBounds
        // relies on this width to right-align the image.
        m_backgroundLabel.setSize(icon.getIconWidth(), icon.getIconHeight());
        // Both components sit in the default layer; the later-added label goes beneath the main
        // panel within that layer, so the panel's contents draw over the image.
        add(m_backgroundLabel,JLayeredPane.DEFAULT_LAYER);

        //Create the header panel and add it to the main panel
        m_headerPanel = new JPanel();
        m_headerPanel.setBackground(SAS_BLUE);
        m_headerPanel.setLayout(new BorderLayout( 0, 0 ));

        //import the SPD logo graphic, create a label for it, and add it to the west side of the header
        icon = bundle.getImageIcon("Plugin.SpdLogoImage.image");
        JLabel label=new JLabel(icon);
        label.setSize(icon.getIconWidth(), icon.getIconHeight());
        m_headerPanel.add(label, "West");

        //Now insert the SAS logo in the top right corner
        icon = bundle.getImageIcon("Plugin.SasLogoImage.image");
        label=new JLabel(icon);
        label.setSize(icon.getIconWidth(), icon.getIconHeight());
        m_headerPanel.add(label, "East");

        m_mainPanel.add(m_headerPanel, "North");

    }

    /**
     * Rows are read from m_node's children, not from the arguments. On the first child that is not
     * an SpdNode, a non-aborting internal error is reported and the method returns early, keeping
     * the rows already added but skipping the filler panel at the end.
     */
    private void populateSubManagers( ArrayList names, ArrayList descript ) {
        GridBagLayout gbl = new GridBagLayout();

        JPanel panel = new JPanel( gbl );
        panel.setOpaque(false);
        m_mainPanel.add(panel, "Center");


        int childCnt = m_node.getChildCount();
        System.err.println( "Sub-Manager Child Count: " + childCnt );
        // Rows are placed at grid rows 1, 4, 7 and so on; empty grid rows take no space, so the
        // gaps only keep the order.
        int gridy = 1;

        for( int i=0; i<childCnt; i++ ) {
            TreeNode tn = m_node.getChildAt( i );

            if( !(tn instanceof AbstractNode) ) {
                java.lang.Error err = new java.lang.Error( getClass().getName() +
                                         "() a child of root nood is not an instanceof " +
                                         "AbstractNode type." );
                SpdError.internalError( err, SpdError.SPDMAINVIEW + 1, SpdError.DONT_ABORT );
                return;
            }
            if( !(tn instanceof SpdNode ) ) {
                java.lang.Error err = new java.lang.Error( getClass().getName() +
                                         "() a child of root nood is not an instanceof " +
                                         "SpdNode type." );
                SpdError.internalError( err, SpdError.SPDMAINVIEW + 1, SpdError.DONT_ABORT );
                return;
            }

            AbstractNode an = (AbstractNode)tn;
            Icon icon = an.getIcon( 16 );
            String name = an.getName();
            SpdNode spdn = (SpdNode)tn;
            String descr = spdn.getDescription();

    // Pairs the child index i with its node; the button below carries the same i as its action
    // command.
    IntObjPair iop = new IntObjPair( i, an );
    pairList.add( iop );

    System.err.println( "Adding Child: " + name + ": " + descr );

    JButton butt = new JButton( name, icon );
    butt.addActionListener( this );
    butt.setActionCommand( Integer.toString( i ) );
    butt.setHorizontalTextPosition( SwingConstants.TRAILING );
    butt.setBorder(BorderFactory.createEmptyBorder( 2, 8, 2, 0 ));
    butt.setOpaque(false);
    butt.setForeground( Color.BLUE );

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0; gbc.gridy = gridy;
    gbc.weightx = 0.0;
    gbc.insets = new Insets( 7, 0, 0, 6 );
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints( butt, gbc );
    panel.add( butt );

    JTextArea descrTxt = new JTextArea( descr );
    descrTxt.setFont(new JLabel().getFont());
    descrTxt.setOpaque(false);
    descrTxt.setLineWrap(true);
    descrTxt.setWrapStyleWord(true);
    descrTxt.setForeground(new Color( 0, 104, 0));
    // Gives the wrapping text area an initial width to wrap against before the grid layout assigns
    // one.
    descrTxt.setSize( 500, 10 );
    descrTxt.setEditable(false);
    descrTxt.setFocusable(false);
    gbc = new GridBagConstraints();
    gbc.gridx = 1; gbc.gridy = gridy;
    // Only the description column takes extra width; the button column, with weight 0, stays at
    // the buttons' natural width.
    gbc.weightx = 1.0;
    gbc.insets = new Insets( 7, 8, 0, 0 );
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints( descrTxt, gbc );
    panel.add( descrTxt );

            gridy += 3;
        }

        // This filler is the only component with a nonzero weighty, so it absorbs all leftover
        // height and keeps the rows packed at the top.
        JComponent junk = new JPanel();
        junk.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy;
        gbc.weightx = 2.0;
        gbc.weighty = 2.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbl.setConstraints( junk, gbc );
        panel.add( junk );

    }


    /**
     * For example, clicking the third button delivers the command "2", which is parsed to 2 and
     * selects the pair for child 2; that pair is then sent in a one-element list with event id 4.
     */
    public void actionPerformed( ActionEvent ae ) {

        String valueStr = ae.getActionCommand();
        int index;
        try {
            index = Integer.parseInt( valueStr );
        }
        catch( NumberFormatException nfe ) {
            java.lang.Error err = new java.lang.Error(
              "Unable to parse child-node-index string to a number.\n" +
              "String=\"" + valueStr + "\"." );
            SpdError.internalError( err, SpdError.SPDMAINVIEW + 2, SpdError.DONT_ABORT );
            return;
        }

        // The index always comes from a button built in the loop, so it falls within pairList.
        IntObjPair iop = (IntObjPair)pairList.get( index );

        AbstractNode an = (AbstractNode)iop.getChild();
        int eventId = 4;
        ArrayList list = new ArrayList(1);
        list.add( iop );
        an.getPlugin().firePluginChange( eventId, an, list );

    }


    /**
     * Because the pane has no layout manager, the main panel is sized to fill it by hand. doLayout
     * runs first so the header's height is up to date. For example, a pane 800 wide with a
     * 300-wide image and a 60-high header places the image at (500, 60).
     */
    public void setBounds(int x,int y, int w, int h) {
        super.setBounds(x,y,w,h);
        m_mainPanel.setSize(getWidth(),getHeight());
        m_mainPanel.doLayout();
        int x2 = getWidth() - m_backgroundLabel.getWidth();
        int y2 = m_headerPanel.getHeight();
        m_backgroundLabel.setLocation(x2,y2);
    }

}
