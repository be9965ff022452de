// SPD Server replacement (stand-in, not the real server): byte builder and reader with the client's encodings
// (protocol.md §1.1): u32 = 4 bytes big-endian unless built/read little-endian, str = u32 length + ASCII bytes,
// charN = exactly N bytes, blank padded. Strings must be 7-bit ASCII (the client counts chars as bytes).
package spdserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Wire {
    private final ByteArrayOutputStream out;
    private final byte[] in;
    private int pos;
    private final boolean bigEndian;

    /** builder, u32 big-endian (what the client's payloads use) */
    public Wire() { this(true); }

    /** builder whose u32 uses the given byte order */
    public Wire(boolean bigEndian) { this.out = new ByteArrayOutputStream(); this.in = null; this.bigEndian = bigEndian; }

    private Wire(byte[] body, boolean bigEndian) { this.out = null; this.in = body; this.bigEndian = bigEndian; }

    /** reader over a (decrypted) body, u32 big-endian */
    public static Wire of(byte[] body) { return new Wire(body, true); }

    /** reader whose u32 uses the given byte order */
    public static Wire of(byte[] body, boolean bigEndian) { return new Wire(body, bigEndian); }

    // ---------------------------------------------------------------- building

    public Wire u32(long v) { return bigEndian ? u32be(v) : u32le(v); }

    public Wire u32be(long v) {
        for (int s = 24; s >= 0; s -= 8) out.write((int) (v >> s) & 0xFF);
        return this;
    }

    public Wire u32le(long v) {
        for (int s = 0; s <= 24; s += 8) out.write((int) (v >> s) & 0xFF);
        return this;
    }

    /** u32 length + bytes; null is written as "" */
    public Wire str(String s) {
        byte[] b = ascii(s == null ? "" : s);
        u32be(b.length);
        out.write(b, 0, b.length);
        return this;
    }

    /** exactly n bytes, blank padded, truncated if longer */
    public Wire chars(String s, int n) {
        byte[] b = ascii(s == null ? "" : s);
        for (int i = 0; i < n; i++) out.write(i < b.length ? b[i] : ' ');
        return this;
    }

    public Wire bytes(byte[] b) { out.write(b, 0, b.length); return this; }

    public byte[] toBytes() { return out.toByteArray(); }

    public int length() { return out.size(); }

    // ---------------------------------------------------------------- reading

    public long u32() {
        need(4);
        long v = 0;
        if (bigEndian) for (int i = 0; i < 4; i++) v = (v << 8) | (in[pos + i] & 0xFF);
        else for (int i = 3; i >= 0; i--) v = (v << 8) | (in[pos + i] & 0xFF);
        pos += 4;
        return v;
    }

    public String str() {
        int n = (int) u32();
        need(n);
        String s = new String(in, pos, n, StandardCharsets.ISO_8859_1);
        pos += n;
        return s;
    }

    /** n raw bytes as text, not trimmed */
    public String chars(int n) {
        need(n);
        String s = new String(in, pos, n, StandardCharsets.ISO_8859_1);
        pos += n;
        return s;
    }

    public byte[] bytes(int n) {
        need(n);
        byte[] b = new byte[n];
        System.arraycopy(in, pos, b, 0, n);
        pos += n;
        return b;
    }

    public int remaining() { return in.length - pos; }

    private void need(int n) {
        if (n < 0 || pos + n > in.length)
            throw new IllegalArgumentException("request too short: need " + n + " bytes at " + pos + " of " + in.length);
    }

    /** non-ASCII characters become '?' so that the client's char count equals the byte count */
    static byte[] ascii(String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < b.length; i++) if (b[i] < 0) b[i] = '?';
        return b;
    }
}
