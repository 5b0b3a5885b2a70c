/*
 * An example of the library, not part of it: a client and a stand-in for a
 * license server, played once in one process over 127.0.0.1. The server side
 * is a stand-in with one seat, not a license server. The RSA key pair made at
 * start stands in for the exponent and modulus that the client's and the
 * server's license files give through LMLicenseFile.getExponent() and
 * getModulus(), which only the vendor can issue.
 */
package com.dormelio.lm.example;

import com.dormelio.lm.LMAcquireMsg;
import com.dormelio.lm.LMAuth;
import com.dormelio.lm.LMAuthReqMsg;
import com.dormelio.lm.LMAuthRespMsg;
import com.dormelio.lm.LMConnection;
import com.dormelio.lm.LMConnectionListener;
import com.dormelio.lm.LMDenyMsg;
import com.dormelio.lm.LMException;
import com.dormelio.lm.LMGrantMsg;
import com.dormelio.lm.LMLimitException;
import com.dormelio.lm.LMLoginMsg;
import com.dormelio.lm.LMMessage;
import com.dormelio.lm.LMMessageHandler;
import com.dormelio.lm.LMMessageHandlerAdapter;
import com.dormelio.lm.LMReleaseMsg;
import com.dormelio.lm.LMResponseMsg;
import com.dormelio.lm.LMSeat;
import com.dormelio.lm.LMTarget;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;
import java.util.Map;

/**
 * A client and a license-server stand-in that authenticate, log in, acquire
 * a seat, are denied a second, release it and print what they receive.
 *
 */
public class LMExample {
    // Constants ================================================================

    private static final LMTarget TARGET = new LMTarget("Example", "Example Customer", 1);

    // Static Variables =========================================================

    private static LMAuth serverAuth;
    /**
     * serverAuth and clientAuth hold the two halves of one RSA pair over the same modulus:
     * serverAuth the public exponent, clientAuth the private one. Each side's handler uses only
     * its own.
     */
    private static LMAuth clientAuth;
    /**
     * Starts at 1, so the first acquire (request 2) is granted and the second (request 3) is
     * denied. onRelease adds the seat back.
     */
    private static int freeSeats = 1;
    /**
     * Set by onGrant and read by onDeny to release it. It stays null until a grant arrives, so
     * onDeny relies on the grant for request 2 being handled before the denial of request 3.
     */
    private static LMSeat seat = null;
    /**
     * Set when a response other than the login reply arrives, which here is the reply to release
     * request 4. The main loop then closes the client.
     */
    private static boolean released = false;
    /**
     * Set only by the server side's onDisconnect, and ends the main loop.
     */
    private static boolean finished = false;

    // Main =====================================================================

    /**
     * Runs the example.
     *
     * @param   args  not used
     * @throws  Exception  on error
     */
    public static void main(String[] args) throws Exception {
        // A fresh 1024-bit pair is made on each run, so no key material is kept between runs.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey)kp.getPublic();
        RSAPrivateKey priv = (RSAPrivateKey)kp.getPrivate();

        // The server side gets the public exponent and the client side gets the private one. The
        // handshake only agrees when both come from the same pair.
        serverAuth = new LMAuth(pub.getPublicExponent(), pub.getModulus());
        clientAuth = new LMAuth(priv.getPrivateExponent(), priv.getModulus());

        // One selector serves both ends of the connection in this single thread.
        Selector selector = Selector.open();

        ServerSocketChannel ssc = ServerSocketChannel.open();
        // Port 0 lets the system pick a free port, which is read back through getLocalAddress()
        // below.
        ssc.bind(new InetSocketAddress("127.0.0.1", 0));
        ssc.configureBlocking(false);
        ssc.register(selector, SelectionKey.OP_ACCEPT);

        // open(address) connects while the channel is still blocking, so the connection exists
        // before it is made nonblocking. The server end is accepted later, when the selector
        // reports OP_ACCEPT.
        SocketChannel channel = SocketChannel.open(ssc.getLocalAddress());
        channel.configureBlocking(false);
        SelectionKey clientKey = channel.register(selector, SelectionKey.OP_READ);
        // The client connection is built from its own key and channel. The server end is built
        // from the accept key in the loop instead.
        LMConnection client = new LMConnection(clientKey, channel, listener(new ClientHandler()));
        // The attachment lets the loop hand each ready key to its connection's process().
        clientKey.attach(client);

        // select(100) returns at least every 100 ms, so the released check below runs even when no
        // I/O is ready.
        while (!finished) {
            selector.select(100);

            for (Iterator i = selector.selectedKeys().iterator(); i.hasNext(); ) {
                SelectionKey key = (SelectionKey)i.next();
                // Without this removal the key stays in the selected set and would be handled
                // again on the next round.
                i.remove();

                // Keys cancelled by a close are skipped before any readiness test.
                if (!key.isValid()) {
                    continue;
                } else if (key.isAcceptable()) {
                    // Each accepted connection gets a ServerHandler, and the connection is
                    // attached to its key so its later reads reach process().
                    LMConnection server = new LMConnection(key, listener(new ServerHandler()));
                    server.getKey().attach(server);
                    // The server opens the handshake with request ID 0 and a token made under
                    // prefix 'S'. The client answers in onAuthReq.
                    server.send(new LMAuthReqMsg(0, TARGET, serverAuth.getToken('S')));
                } else {
                    ((LMConnection)key.attachment()).process();
                }
            }

            // The client closes once its seat is released, outside its listener.
            if (released && client.getChannel() != null) {
                // Per LMConnectionTest, close(true) sends what is already queued, such as the
                // release reply traffic, before it closes.
                client.close(true);
            }
        }

        // Reached once the server side has seen the disconnect. The listening socket and the
        // selector are then closed.
        ssc.close();
        selector.close();
    }

    // Private Methods ==========================================================

    private static LMConnectionListener listener(LMMessageHandler handler) {
        // Adapts a message handler to the connection listener. Each message is dispatched to the
        // handler with the connection as the Object argument, which is why every handler method
        // casts vConn.
        return new LMConnectionListener() {
            public void onMessage(LMConnection con, LMMessage msg) {
                msg.dispatch(handler, con);
            }

            // Only the server end ends the run. A disconnect seen by the client's own listener is
            // ignored.
            public void onDisconnect(LMConnection con) {
                if (handler instanceof ServerHandler) {
                    System.out.println("server: the client disconnected");
                    finished = true;
                }
            }
        };
    }

    // Server Stand-in ==========================================================

    private static class ServerHandler extends LMMessageHandlerAdapter {
        /**
         * The client's token must verify under prefix 'C'. On failure the method returns without a
         * session key, so the connection stays unencrypted.
         */
        public void onAuthResp(LMAuthRespMsg msg, Object vConn) {
            LMConnection con = (LMConnection)vConn;

            try {
                serverAuth.setResponse('C', msg.getResponse());
            } catch (LMException lmx) {
                System.out.println("server: authentication failed: " + lmx.getMessage());
                return;
            }

            // The session key is set only after a successful check. From here on the server
            // encrypts what it sends and expects encrypted input.
            con.setEncryptionKey(serverAuth.getKey());
            // getUnique() is the 64-bit random number that the client generated for itself,
            // printed in hex.
            System.out.println("server: authentication response from client "
                + msg.getUnique().toString(16) + ", session key set");
        }

        /**
         * The reply carries the login's own request ID, 1, which the client takes as the signal to
         * request seats.
         */
        public void onLogin(LMLoginMsg msg, Object vConn) {
            System.out.println("server: login of " + msg.getPublicAttributes().get("user"));
            ((LMConnection)vConn).send(new LMResponseMsg(msg.getRequestID()));
        }

        /**
         * With freeSeats at 1, request 2 decrements it to 0 and gets seat 101. Request 3 then
         * finds 0 and is denied with a limit of 1.
         */
        public void onAcquire(LMAcquireMsg msg, Object vConn) {
            LMConnection con = (LMConnection)vConn;

            if (freeSeats > 0) {
                freeSeats--;
                System.out.println("server: seat request " + msg.getRequestID() + ", granted");
                con.send(new LMGrantMsg(msg.getRequestID(), new LMSeat(BigInteger.valueOf(101))));
            } else {
                System.out.println("server: seat request " + msg.getRequestID() + ", denied");
                con.send(new LMDenyMsg(msg.getRequestID(), new LMLimitException(1)));
            }
        }

        /**
         * The seat count goes back up and the reply reuses request ID 4. The client reads any
         * non-1 response as the release being done.
         */
        public void onRelease(LMReleaseMsg msg, Object vConn) {
            freeSeats++;
            System.out.println("server: release of seat " + msg.getSeat().getSeatID());
            ((LMConnection)vConn).send(new LMResponseMsg(msg.getRequestID()));
        }
    }

    // Client ===================================================================

    private static class ClientHandler extends LMMessageHandlerAdapter {
        /**
         * Checks the server's challenge under prefix 'S', answers with its own token under 'C',
         * and only then sets the session key. The auth response therefore goes out before
         * encryption starts, while the login that follows goes out after it.
         */
        public void onAuthReq(LMAuthReqMsg msg, Object vConn) {
            LMConnection con = (LMConnection)vConn;

            try {
                clientAuth.setResponse('S', msg.getChallenge());
            } catch (LMException lmx) {
                System.out.println("client: authentication failed: " + lmx.getMessage());
                return;
            }

            System.out.println("client: authentication request for " + msg.getTarget());
            // 64 random bits give a nonnegative value below 2^64. The same value is sent in the
            // auth response and again in the login.
            BigInteger unique = new BigInteger(64, new SecureRandom());
            con.send(new LMAuthRespMsg(msg.getRequestID(), msg.getTarget(),
                clientAuth.getToken('C'), unique));
            con.setEncryptionKey(clientAuth.getKey());

            // Request ID 1 is what onResponse matches to recognise the login reply.
            con.send(new LMLoginMsg(1, unique, LMLoginMsg.MODE_CONSUMER,
                Map.of("user", "alice"), null));
        }

        /**
         * ID 1 is the login reply. Any other ID is taken as the release reply.
         */
        public void onResponse(LMResponseMsg msg, Object vConn) {
            LMConnection con = (LMConnection)vConn;

            if (msg.getRequestID() == 1) {
                System.out.println("client: logged in");
                // Two acquires are sent back to back. With one free seat on the server, the first
                // is granted and the second denied.
                con.send(new LMAcquireMsg(2));
                con.send(new LMAcquireMsg(3));
            } else {
                System.out.println("client: seat released");
                released = true;
            }
        }

        /**
         * Keeps the granted seat so that onDeny can release it.
         */
        public void onGrant(LMGrantMsg msg, Object vConn) {
            seat = msg.getLicenseSeat();
            System.out.println("client: granted seat " + seat.getSeatID());
        }

        /**
         * The denial of request 3 ends the seat test: the seat from request 2 is released as
         * request 4.
         */
        public void onDeny(LMDenyMsg msg, Object vConn) {
            System.out.println("client: denied: " + msg.getReason().getMessage());

            // send() encodes the seat before release() revokes it.
            ((LMConnection)vConn).send(new LMReleaseMsg(4, seat));
            seat.release();
        }
    }
}
