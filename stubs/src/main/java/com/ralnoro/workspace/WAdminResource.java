// Stand-in of the host workspace API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.workspace;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import javax.swing.ImageIcon;

/**
 * Strings and images of one class: the file &lt;SimpleName&gt;.properties next to the class.
 * Image values are paths relative to the class's package. Missing keys, files or images give null.
 */
public class WAdminResource {
    private final Class<?> owner;
    private final Properties props = new Properties();

    public WAdminResource(Class c) {
        owner = c;
        try (InputStream in = c.getResourceAsStream(c.getSimpleName() + ".properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            System.err.println("WAdminResource: cannot read bundle of " + c.getName() + ": " + e);
        }
    }

    public String getString(String key) {
        return props.getProperty(key);
    }

    public ImageIcon getImageIcon(String key) {
        String path = getString(key);
        if (path == null) {
            return null;
        }
        URL url = owner.getResource(path.trim());
        return url == null ? null : new ImageIcon(url);
    }
}
