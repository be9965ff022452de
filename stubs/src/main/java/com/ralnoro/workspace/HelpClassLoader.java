// Stand-in of the host workspace API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.workspace;

/** Class loader through which a plug-in's help set is found: delegates to the plug-in class's loader. */
public class HelpClassLoader extends ClassLoader {
    private HelpClassLoader(ClassLoader parent) {
        super(parent);
    }

    public static HelpClassLoader getInstance(Class c) {
        ClassLoader parent = c.getClassLoader();
        return new HelpClassLoader(parent != null ? parent : ClassLoader.getSystemClassLoader());
    }
}
