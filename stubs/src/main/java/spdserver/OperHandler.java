// SPD Server replacement (stand-in, not the real server): handler for one operator-port message id,
// registered with SpdServer.register(msgId, handler).
package spdserver;

public interface OperHandler {
    /** body is already decrypted (all operator-port requests are encrypted) */
    void handle(OperSession s, byte[] body) throws java.io.IOException;
}
