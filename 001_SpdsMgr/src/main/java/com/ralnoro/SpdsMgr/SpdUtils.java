/*
 * Right-pads strings with spaces to a fixed column width, taking the padding from one constant
 * buffer of spaces.
 */
package com.ralnoro.SpdsMgr;

public class SpdUtils
  {

  //
  //** private variables
  //
  private static final String padStrBuf = "                                        " +
  	                                      "                                        ";

  //
  //** public methods
  //

  public static String padString( int padLen )
     {
     // Widths beyond the buffer length are capped, so the result is then shorter than requested.
     int pl = Math.min( padLen, padStrBuf.length() );

     return new String( padStrBuf.substring(0,pl) );
     }

  public static String padString( String os, int padLen )
     {
     if( null == os )
       return new String( padString( padLen ) );

     int sl = os.length();
     // Longer strings are returned unchanged, never truncated.
     if( padLen < sl )
       return os;

     // Example: "ab" at width 5 gets 3 spaces.
     int pl = Math.min( padLen - sl, padStrBuf.length() );

     return os + padStrBuf.substring(0,pl);

     }

  }
