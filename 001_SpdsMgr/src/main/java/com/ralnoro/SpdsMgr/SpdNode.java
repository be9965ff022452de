/*
 * Declares a package-private contract for reading and replacing a text description.
 */
package com.ralnoro.SpdsMgr;

interface SpdNode 
    {

    public String getDescription();
    public void   setDescription( String description );

    }
