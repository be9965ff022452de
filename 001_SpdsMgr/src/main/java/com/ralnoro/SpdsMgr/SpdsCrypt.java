package com.ralnoro.SpdsMgr;

// --------------------------------------------------------------- CLASS SpdsCrypt ----------------------------------------------------------------
//
/// Class used to encrypt and decrypt certain static and dynamic items passed between the Manager client and the SPD server.
//
public class SpdsCrypt {

    // TODO  need to document basics of encryption algorithm here

    // output value holds an encrypted 3-byte portion of input data plus a chaining byte
	
    private final long ENCRYPT_POWER = 356414379;
    /**
     * DECRYPT_POWER undoes ENCRYPT_POWER modulo KEY. Change none of the three alone, or decrypt no
     * longer restores the clear bytes and the magic sub-test fails.
     */
    private final long DECRYPT_POWER = 3;
    /**
     * A block must stay below KEY to survive the round trip. KEY lies between 2^28 and 2^29, so
     * blocks are capped at 0x0FFFFFFF.
     */
    private final long KEY=534672703;
    	
    private static final boolean condLog = false;
    
    /** Determines whether encryption routines are verified on each execution~ */
    private static boolean checkCrypt = true;
    
    /**
     * Ends up 0x0F, so the chaining nibble plus three data bytes never exceeds 0x0FFFFFFF, which
     * is below KEY.
     */
    private byte cc; // mask applied to the chaining byte of encrypted data 
    
    private byte[] data = { 0x35, (byte)0xc3,(byte)0x81,(byte)0xd9, 0,0,0,3, 0x54,0x4d,0x50, 0,0,0,0,0,0,0,0x9, 
    		0x61,0x6e,0x6f,0x6e, 0x79,0x6d,0x6f,0x75,0x73, 0,0,0,0,0,0,0, 5, 0x44, 0x38, 0x34, 0x38, 0x36 };
    private byte[] dataA = { 0x12, 0x34, (byte)0x9f,0x21, 0,0,0,3, 0x54,0x4d,0x50, 0,0,0,0,0,0,0,0x9, 
    		0x61,0x6e,0x6f,0x6e, 0x79,0x6d,0x6f,0x75,0x73, 0,0,0,0,0,0,0, 5, 0x44, 0x38, 0x34, 0x38, 0x36 };

    /**
     * dataProfileEnc is the exact expected output for dataProfileClr: 4 clear bytes give
     * ((4+5)/3)*4 = 12. Encryption uses no random input, so this only matches while KEY, the
     * powers, cc and the byte order are unchanged.
     */
    private byte[] dataProfileClr = {(byte)'D',(byte)0xBC,(byte)0xFB,(byte)0x99};
    private byte[] dataProfileEnc = {0x79,0x7,(byte)0x98,0x7,  0x5,(byte)0xCA,(byte)0xB3,(byte)0xAE,  0x1C,0x48,0x56,0x24};
    // 0x790798 07 05CAB3AE 1C485624
    
    public SpdsCrypt() {
        // Four right shifts empty 0x0F, moving cc from 0x01 to 0x10; the decrement then gives
        // 0x0F.
        long cd = 0x0F;
        cc = 0x01;
        while (0!=cd) {
            cd >>= 1;
            cc <<= 1;
        }
        cc--; // make sure we end up with a byte mask~
        if (DiagDialog.getOption(DiagDialog.CRYPTION)) { DiagDialog.writeln("SPD Crypt being created: cc="+Convert.byteToStr(cc)); }
    }

    /**
     * Calculates the length of a buffer after it's been encrypted.
     * @param len unencrypted length of buffer to be encrypted
     * @return the length of the buffer after it's been encrypted
     */
    public static int getEncryptLength(int len) {
        // 4 bytes of length modifier plus 4 per started group of 3 clear bytes: len 0 gives 4, len
        // 3 gives 8, len 4 gives 12.
        int l  = ((len+5)/3)*4;
        if (DiagDialog.getOption(DiagDialog.CRYPTION)) { DiagDialog.writeln("    Encryption length: cc="+l); }
        return l;
    }
    
    public void verifyEncryption(long number) {
    	// checkCrypt is static, so the self-test runs once for all instances. It is cleared even
    	// when a sub-test reported errors.
    	if (!checkCrypt) { return; }
		if (DiagDialog.getOption(DiagDialog.CRYPTION) || DiagDialog.getOption(DiagDialog.START_UP))
			{ DiagDialog.writeln("Verifying Encryption System."); }
    	verifyEncryptBuffers("default", data, null);
    	verifyEncryptBuffers("magic", dataProfileClr, dataProfileEnc);
    	checkCrypt = false;
		if (DiagDialog.getOption(DiagDialog.CRYPTION) || DiagDialog.getOption(DiagDialog.START_UP))
			{ DiagDialog.writeln("-------------------------------- SANITY CHECK COMPLETE ------------------------"); }
    }
    
    /**
     * Checks a clear text buffer to an encrypted buffer of the same data.
     * @param title text to print as the 'title' of the test being performed
     * @param clrdata buffer containing clear text data
     * @param encdata buffer containing standard encrypted text data
     */
    public void verifyEncryptBuffers(String title, byte[] clrdata, byte[] encdata) {
    	if (DiagDialog.getOption(DiagDialog.CRYPTION) || DiagDialog.getOption(DiagDialog.START_UP))
    		{ DiagDialog.writeln("--------------------------------- ENCRYPT SANITY CHECK ------------------------");
    		DiagDialog.writeln("Sub-test: "+title); }
    	int numerrors = 0;
    	boolean bufPrinted = false;
    	if (DiagDialog.getOption(DiagDialog.CRYPTION) || DiagDialog.getOption(DiagDialog.START_UP))
    		{ DiagDialog.writeln("Encrypting buffer"); }
    	byte[] newdata = encrypt(clrdata);
    	if (null == newdata) {
    		DiagDialog.writeln("*** ERROR *** encryption failed!"); return;
    	}
    	if (DiagDialog.getOption(DiagDialog.CRYPTION) || DiagDialog.getOption(DiagDialog.START_UP))
    		{ DiagDialog.writeln("decrypting encrypted buffer"); }
    	byte[] orgdata = decrypt(newdata, 0, clrdata.length);
    	if (null == orgdata) {
     		DiagDialog.writeln("*** ERROR *** decryption failed!"); return;
    	}
    	if (clrdata.length != orgdata.length) {
    		DiagDialog.writeln("Invalid lengths: Org="+clrdata.length+"  New="+orgdata.length);
            printBuf("Encrypted Data", newdata);
            printBuf("Decrypted Data", orgdata);
            bufPrinted = true;
    		return;
    	}
    	for (int i = 0; i < clrdata.length; i++) {
    		if (clrdata[i] != orgdata[i]) {
    			if (false == bufPrinted) {
    	            printBuf("Encrypted Data", newdata);
    	            printBuf("Decrypted Data", orgdata);
    	            bufPrinted = true;
    			}
                DiagDialog.writeln("Invalid clrdata: org=0x"+Convert.byteToStr(clrdata[i])+"   new=0x"+Convert.byteToStr(orgdata[i]));
                numerrors++;
    		}
    	}
		if ((DiagDialog.getOption(DiagDialog.CRYPTION) || DiagDialog.getOption(DiagDialog.START_UP)) && !bufPrinted) {
            printBuf("Clear Data", clrdata);
            printBuf("Encrypted Data", newdata);
            printBuf("Decrypted Data", orgdata);
		}
		
		// Reset so that a mismatch against the standard buffer dumps its own pair of buffers.
		bufPrinted = false;
		if (null != encdata) {
	    	if (newdata.length != encdata.length) {
	    		DiagDialog.writeln("Invalid lengths: New="+newdata.length+"  Standard="+encdata.length);
	            printBuf("Encrypted Data", newdata);
	            printBuf("Standard  Data", encdata);
	            bufPrinted = true;
	    		return;
	    	}
	    	for (int i = 0; i < newdata.length; i++) {
	    		if (newdata[i] != encdata[i]) {
	    			if (false == bufPrinted) {
	    	            printBuf("Encrypted Data", newdata);
	    	            printBuf("Standard  Data", encdata);
	    	            bufPrinted = true;
	    			}
	                DiagDialog.writeln("Invalid newdata: new=0x"+Convert.byteToStr(newdata[i])+"   std=0x"+Convert.byteToStr(encdata[i]));
	                numerrors++;
	    		}
	    	}
		}
		if (0 == numerrors) {
			if (DiagDialog.getOption(DiagDialog.CRYPTION) || DiagDialog.getOption(DiagDialog.START_UP))
				{ DiagDialog.writeln(numerrors+" encryption errors found"); }
		} else {
			DiagDialog.writeln(numerrors+" encryption errors found");
		}
    }
    
    
    /**
     * Encrypt the supplied data buffer. The returned encrypted buffer is about one third larger than
     * the original buffer.
     * @param din the original unencrypted buffer
     * @return the encrypted buffer
     */
    public byte[] encrypt(byte[] din) {
    	return encrypt(din, 0, din.length);
    }
    
    /**
     * Encrypt the supplied data buffer. The returned encrypted buffer is about one third larger than
     * the original buffer.
     * @param din the original unencrypted buffer
     * @param off the start offset of the first character to encrypt in the buffer
     * @param srclen the number of bytes to encrypt from buffer
     * @return the encrypted buffer
     */
    public byte[] encrypt(byte[] din, int off, int srclen) {
    	int enclen = ((srclen+5)/3)*4;
    	if (DiagDialog.getOption(DiagDialog.CRYPTION)) { DiagDialog.writeln("Encrypting buf len "+srclen+" to "+enclen); }
        byte buf[] = new byte[enclen];
        if (DiagDialog.getOption(DiagDialog.CRYPTION)) { DiagDialog.writeln("  CC = "+Convert.byteToStr(cc)); }
        // --- modifier at start of encrypted string ---
        long todo = ((long)din[off+(srclen>>1)])<<16 & 0xFFFFFF;
        // Bits 16-23 hold the middle clear byte and the low 16 bits hold srclen; decrypt keeps
        // only those 16 bits unless bit 24 is set. din[off+srclen/2] must exist even when srclen
        // is 0.
        todo += (long)srclen;
        long done = zpowmod(todo, ENCRYPT_POWER, KEY);
        // stash the low-order bytes of the modifier first in buf~
        int bufidx;
        // The modifier is stored low byte first, and decrypt reads it back in that order.
        for (bufidx = 0; bufidx < 4; bufidx++) {
            buf[bufidx] = (byte)(done & 0x0FF);
            done >>= 8;
        }
        // --- main encrypted string ---
        byte ca = buf[0];
        int dinidx = off;
        while (dinidx < off+srclen) {
            byte tmp[] = new byte[4];
            // The top byte is cc & ca, where ca is the low byte of the previous encrypted block
            // (of the modifier for the first block).
            todo = ((int)cc)&((int)ca);
            for (int j = 0; j < 3; j++) {
                todo <<= 8;
                // A short last group is padded with zero low bytes, and decrypt drops them by
                // stopping at len.
                if (dinidx < off+srclen) {
                    todo += (long)(din[dinidx++]&0x0FF);
                }
            }
            done = zpowmod(todo, ENCRYPT_POWER, KEY);
            int j;
            for (j = 0; j < 4; j++) {
                tmp[j] = (byte)(done & 0x0FF);
                done >>= 8;
            }
            // reverse order!! for compatibility~
            buf[bufidx++] = tmp[3];
            // Blocks are written high byte first, unlike the modifier. enclen allows 4 bytes per
            // group, so every block fits in full.
            if (bufidx < enclen) { buf[bufidx++] = tmp[2]; }
            if (bufidx < enclen) { buf[bufidx++] = tmp[1]; }
            if (bufidx < enclen) { buf[bufidx++] = tmp[0]; ca = tmp[0]; }
        }
        if (DiagDialog.getOption(DiagDialog.CRYPTION)) {
            condPrintBuf("ClearText Data", din);
            condPrintBuf("Encrypted Data", buf);
        }
        return buf;
    }

    /**
     * Decrypt the supplied data buffer, of the length its leading modifier gives.
     * @param din
     * @return decrypted buffer
     */
    public byte[] decrypt(byte[] din) {
    	return decrypt(din, 0, -1);
    }

    /**
     * Decrypt the supplied data buffer.
     * @param din
     * @param expLen expected clear length, or -1 to take the encoded one
     * @return decrypted buffer
     */
    public byte[] decrypt(byte[] din, int off, int expLen) {
        long todo = 0, done = 0;
        // it has a leading 4 characters 
        for (int i = 3; i >= 0; i--) {
           todo = (todo<<8)+((long)din[i+off] & 0x0FFL);
        }
        done = zpowmod(todo, DECRYPT_POWER, KEY);
        int len = 0;
        // 0x01000000 flags a 24-bit length, otherwise the length is 16 bits
        if (0 != (done&0x01000000)) {
        	len = (int)(done&0x00FFFFFFL);
        } else {
        	len = (int)(done&0x0FFFF);
        }
        if (DiagDialog.getOption(DiagDialog.CRYPTION)) { DiagDialog.writeln("Decrypt Buf Len 0x"+Integer.toHexString(len)); }
        // now we know where the decrypted string will end, but we need to verify against expected length
        if (0 <= expLen && expLen != len) {
        	// The caller's expected length wins over the encoded one.
        	condLog("**** WARNING **** encrypted string length mismatch, encoding says "+len+" but expected "+expLen);
        	len = expLen;
        }
        byte ca = (byte)(len&0x0FF);
        if (DiagDialog.getOption(DiagDialog.CRYPTION)) { DiagDialog.writeln("Decrypting buf len "+len); }
        byte[] buf = new byte[len];
        int dinidx = off+4, bufidx = 0;
        // This follows len, so when expLen overrides the encoded length it also sets how much of
        // din is read.
        int encLen = off+((len+5)/3)*4;
        while (dinidx < encLen) {
        	byte tmp[] = new byte[4];
        	// This byte is read without & 0xFF. Blocks are below KEY (under 2^29), so their top
        	// byte is under 0x20 and cannot sign-extend.
        	todo = din[dinidx++];
            for (int j = 0; j < 3; j++) {
                todo <<= 8;
                if (dinidx < encLen) {
                    todo += (long)(din[dinidx++]&0x0FFL);
                }
            }
            
            done = zpowmod(todo, DECRYPT_POWER, KEY);
            for (int j = 0; j < 4; j++) {
                tmp[j] = (byte)(done & 0x0FF);
                done >>= 8;
            }
            // tmp[3] is the chaining nibble and is dropped.
            if (bufidx < len) { buf[bufidx++] = tmp[2]; }
            if (bufidx < len) { buf[bufidx++] = tmp[1]; }
            if (bufidx < len) { buf[bufidx++] = tmp[0]; ca = tmp[0]; }
        }
        if (DiagDialog.getOption(DiagDialog.CRYPTION)) {
            condPrintBuf("Encrypted Data", din);
            condPrintBuf("ClearText Data", buf);
        }
        return buf;
    }

    /**
     * Square-and-multiply, low bit of power first. For power 3: i = val, tmp = val^2, then i =
     * val^3 mod mod. power must be at least 1; with 0 the loop never reaches its break.
     */
    private long zpowmod(long val, long power, long mod) {
        long tmp = 0;
        int i = 1;
        tmp = val;
        long n = power;
        do {
            if (1 == (n&0x01)) {
                i = (int)zmulmod(i, tmp, mod);
                if (1 == n) { break; }
            }
            tmp = zmulmod(tmp, tmp, mod);
            n /= 2;
        } while (true);
        return i;
    }
    
    /**
     * With both operands below KEY the product stays under 2^58 and fits a long.
     */
    private long zmulmod(long a, long b, long m) {
       return (a*b)%m;
    }
    
    /**
     * encrypt and decrypt pass the whole din here, not only the off..len slice.
     */
    public static void condPrintBuf(String title, byte[] buf, boolean condFlag) {
        if (condFlag || DiagDialog.getOption(DiagDialog.BUFFER_DUMP)) { printBuf(title, buf); }
    }
    
    public static void condPrintBuf(String title, byte[] buf) {
        condPrintBuf(title, buf, false);
    }
    
    /**
     * Writes 16 hex bytes per row, followed by those bytes as text in the platform charset.
     */
    public static void printBuf(String title, byte[] buf) {
        DiagDialog.writeln();
        DiagDialog.writeln(title);
        if (buf == null) {
            DiagDialog.writeln("<><> Null Buffer, could not print <><>");
        } else {
            DiagDialog.writeln("Buffer size "+buf.length);
            StringBuffer b = new StringBuffer();
            int i = 0;
            int j = 0;
            for (i = 0; i < buf.length; i++) {
                if (0 != i && 0 == (i%16)) {
                    String cstr = new String(buf, j, i-j);
                    DiagDialog.writeln("    "+cstr);
                    j = i;
                }
                DiagDialog.write(Convert.byteToStr(buf[i])+" ");
            }
            String cstr = new String(buf, j, i-j);
            DiagDialog.write("    "+cstr);
        }
        DiagDialog.writeln();
    }
    
    private static void logPrint(String s) {
        DiagDialog.writeln(s);
    }
    
    private static void logWrite(String s) {
        DiagDialog.write(s);
    }
    
    private static void condLog() { condLog(null); }
    
    private static void condLog(String s) {
    }
    
    private static void condLogWrite(String s) {
    }
}
//
//
// --------------------------------------------------------------- END CLASS SpdsCrypt ----------------------------------------------------------------
