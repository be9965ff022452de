/*
 * Holds the values of one grid info reply as plain public fields: host, port, domain, path,
 * options and rename options. The constructor sets the strings to null and the port to -1, so a
 * field that was never filled can be told apart. nodeToString puts each field on its own prefixed
 * line, and debugToString adds a header and indents each line by four spaces.
 */
package com.ralnoro.SpdsMgr;

public class GridInfoReply
{
    public String host;  // active host
    public int port;     // port of gridExecutor
    public String dom;  // domain
    public String path;  // path
    public String opts;  // options
    public String ropt; // rename options -- maybe null

    public GridInfoReply()
    {
	    initializeReply();
    }

    private void initializeReply()
    {
	    host = null;
            port = -1;
	    dom = null;
	    path = null;
	    opts = null;
	    ropt = null;
    }

    public String toString()
    {
	    return nodeToString("");
    }

    public String nodeToString(String prefix)
    {
            // Null fields appear as the text "null". The last line has no trailing newline.
            String s = new String(prefix + "Hostname: " + host
                           + "  Port: " + port + "\n"
                           + prefix + "Domain:   " + dom + "\n"
                           + prefix + "Pathname: " + path + "\n"
                           + prefix + "Options:  " + opts + "\n"
                           + prefix + "ROptions: " + ropt );


	    return s;
    }

    public String debugToString()
    {
	return new String("GridInfoReply:" + "\n"
                               + nodeToString("    ") );
    }

} // class GridInfoReply
