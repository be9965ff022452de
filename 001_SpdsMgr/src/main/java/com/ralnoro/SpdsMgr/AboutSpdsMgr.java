package com.ralnoro.SpdsMgr;

import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.plugins.AboutInterface;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This class implements the AboutInterface and provides the name, version,
 * description, and copyright of the Spds Manager plugin.
 * 
 */
public class AboutSpdsMgr implements AboutInterface {
	protected ImageIcon                 m_icon;
	protected static WAdminResource bundle = new WAdminResource(AboutSpdsMgr.class);   
    
    public ImageIcon getImage() {
      return m_icon;
    }
    /**
     * Returns the formal plugin name for the Spds Manager
     *
     * @return a String, the formal plugin name  
     */
    public String getFormalName() {
      return bundle.getString("Plugin.Name.txt");
    }
    
    /**
     * Returns the version number for the Spds Manager
     *
     * @return a String, the version number  N.N.N
     */
    public String getVersion() {
      return bundle.getString("AboutServerMgr.Version.txt");
    }

    /**
     * Returns a short description for the Spds Manager
     *
     * @return a String, the plugin description
     */
    public String getDescription() {
      return bundle.getString("AboutServerMgr.Description.txt");
    }

    /**
     * Returns the copyright string for the Spds Manager
     *
     * @return a String, the copyright message
     */
    public String getCopyright() {
      return bundle.getString("AboutServerMgr.Copyright.txt");
    }

    /**
     * Returns a Vector of additional information about the plugin.  The
     * individual Strings within the Vector should be formatted as follows
     *    "Company Name:Attribute:Value"
     * Dialogs using the AboutInterface should be designed to parse this
     * Vector and display the information as the developer of the plugin
     * deems appropriate.
     *
     * @return a Vector of Strings, always null here
     */
    public Vector getAdditionalInfo() {
      return null;
    }

}
