// Stand-in of the host workspace API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.workspace.plugins;

import java.util.Vector;
import javax.swing.ImageIcon;

/** What a plug-in tells the host's About box. */
public interface AboutInterface {
    ImageIcon getImage();

    String getFormalName();

    String getVersion();

    String getDescription();

    String getCopyright();

    /** Strings "Company Name:Attribute:Value", or null. */
    Vector getAdditionalInfo();
}
