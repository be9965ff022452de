package com.ralnoro.SpdsMgr;

// class of conversion helpers for diagnostic output
public class Convert {
  private static final String hexDigits = "0123456789ABCDEF";

  // two hex digits of a byte, e.g. 0x0A -> "0A"
  public static String byteToStr(byte b) {
    return new String(new char[] { hexDigits.charAt((b >> 4) & 0x0F), hexDigits.charAt(b & 0x0F) });
  } // end byteToStr

} // end class Convert
