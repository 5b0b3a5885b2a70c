package com.dormelio.lm;

import static com.dormelio.lm.LMMessageTest.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Persistent connection (job 4) and connection liveness (job 5), over NIO on
 * 127.0.0.1.
 *
 */
public class LMConnectionTest {
    // Helpers ==================================================================

    private static final byte[] KEY = new byte[] {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};

    /** Records what a connection's listener receives. */
    static class Recorder implements LMConnectionListener {
        /**
         * Messages in the order the listener received them.
         */
        List<LMMessage> messages = new ArrayList<>();
        /**
         * Counts onDisconnect calls, so a double report shows as 2.
         */
        int disconnects = 0;

        public void onMessage(LMConnection con, LMMessage msg) {
            messages.add(msg);
        }

        public void onDisconnect(LMConnection con) {
            disconnects++;
        }
    }

    /** A peer that writes and reads raw frames. */
    static class RawPeer {
        SocketChannel channel;
        /**
         * All bytes that pump has read for this peer, kept from the start of the connection.
         */
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        /**
         * Set when a read returns -1, which means the other end has closed.
         */
        boolean eof = false;

        void writeFrame(byte[] data) throws IOException {
            // The prefix is the data length, not counting its own 4 bytes. For example, 10 data
            // bytes become a 14-byte buffer starting 00 00 00 0A (ByteBuffer is big-endian).
            ByteBuffer buf = ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data);
            buf.flip();
            // A nonblocking write may send only part of the buffer, so it loops until everything
            // is written.
            while (buf.hasRemaining()) {
                channel.write(buf);
            }
        }

        /**
         * Re-parses every received byte from the start on each call. Pass null as the key for
         * plain frames.
         */
        List<LMMessage> frames(byte[] key) {
            ByteBuffer buf = ByteBuffer.wrap(in.toByteArray());
            List<LMMessage> list = new ArrayList<>();
            // getInt(position) peeks at the length without moving the buffer. A trailing partial
            // frame, such as 3 bytes or a header without its full body, stops the loop.
            while (buf.remaining() >= 4 && buf.remaining() >= 4 + buf.getInt(buf.position())) {
                byte[] data = new byte[buf.getInt()];
                buf.get(data);
                try {
                    list.add(decode(data, key));
                } catch (IOException ioe) {
                    throw new UncheckedIOException(ioe);
                }
            }
            return list;
        }
    }

    private Selector selector;
    private ServerSocketChannel ssc;
    private Recorder serverRec = new Recorder();
    /**
     * The server end of the most recent connection, set by pump when an accept is handled.
     */
    private LMConnection server;
    private Logger log = Logger.getLogger(LMConnection.class.getName());
    private List<String> logged = new ArrayList<>();
    private Handler handler = new Handler() {
        public void publish(LogRecord r) {
            logged.add(r.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };

    /**
     * Opens the selector and the listening socket.
     */
    @Before
    public void open() throws IOException {
        selector = Selector.open();
        ssc = ServerSocketChannel.open();
        ssc.bind(new InetSocketAddress("127.0.0.1", 0));
        ssc.configureBlocking(false);
        ssc.register(selector, SelectionKey.OP_ACCEPT);
        // The handler sees LMConnection's log records only for the duration of each test.
        log.addHandler(handler);
    }

    /**
     * Closes every channel and restores the defaults.
     */
    @After
    public void shut() throws IOException {
        log.removeHandler(handler);
        // Clearing the property and resetting the parameters keeps one test's settings from
        // leaking into the next.
        System.clearProperty("lm.protocol");
        LMConnection.setReliabilityParameters(15000L, 10000L, 5000L);
        for (SelectionKey k : selector.keys()) {
            // Closes every channel still registered, including the listening socket and both ends
            // of each connection.
            k.channel().close();
        }
        selector.close();
    }

    /** Runs the selector loop until the condition holds, for 5 s at most. */
    private void pump(BooleanSupplier until) throws IOException {
        // Each pump fails the test if its condition does not hold within 5 seconds.
        long deadline = System.currentTimeMillis() + 5000L;

        while (!until.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The 20 ms timeout rechecks time-based conditions even when no I/O is ready.
            selector.select(20);

            for (Iterator i = selector.selectedKeys().iterator(); i.hasNext(); ) {
                SelectionKey k = (SelectionKey)i.next();
                i.remove();

                if (!k.isValid()) {
                    continue;
                } else if (k.isAcceptable()) {
                    // rawPeer() and client() set server to null first and pump until it is set
                    // again, so server is always the end of the connection just opened.
                    server = new LMConnection(k, serverRec);
                    server.getKey().attach(server);
                } else if (k.attachment() instanceof LMConnection) {
                    ((LMConnection)k.attachment()).process();
                } else if (k.attachment() instanceof RawPeer) {
                    RawPeer peer = (RawPeer)k.attachment();
                    // Reads up to 64 KiB per readiness event. A read of -1 marks end of stream,
                    // and Math.max keeps the copy length at 0 in that case.
                    ByteBuffer buf = ByteBuffer.allocate(65536);
                    int n = peer.channel.read(buf);
                    peer.in.write(buf.array(), 0, Math.max(n, 0));
                    peer.eof = n < 0;
                    if (peer.eof) {
                        // Cancelling the key stops the selector from reporting the closed channel
                        // again.
                        k.cancel();
                    }
                }
            }
        }
    }

    private RawPeer rawPeer() throws IOException {
        RawPeer peer = new RawPeer();
        peer.channel = SocketChannel.open(ssc.getLocalAddress());
        peer.channel.configureBlocking(false);
        peer.channel.register(selector, SelectionKey.OP_READ, peer);
        server = null;
        pump(() -> server != null);
        return peer;
    }

    private LMConnection client(Recorder rec) throws IOException {
        SocketChannel ch = SocketChannel.open(ssc.getLocalAddress());
        ch.configureBlocking(false);
        SelectionKey k = ch.register(selector, SelectionKey.OP_READ);
        // A client end is built from its key and channel, while the server end is built from the
        // accept key in pump.
        LMConnection conn = new LMConnection(k, ch, rec);
        k.attach(conn);
        server = null;
        pump(() -> server != null);
        return conn;
    }

    // Persistent Connection ====================================================

    /**
     * A client and a server exchange messages, encrypted once the key is
     * set, and both hear of the disconnect.
     */
    @Test
    public void clientAndServerExchangeMessages() throws Exception {
        Recorder clientRec = new Recorder();
        LMConnection client = client(clientRec);

        // A list request is accepted before any key is set and reaches the server as plain text.
        client.send(new LMListReqMsg(1));
        pump(() -> serverRec.messages.size() == 1);
        assertTrue(serverRec.messages.get(0) instanceof LMListReqMsg);

        // Before a key is set, send() refuses an acquire with IllegalStateException, while the
        // list request above went through.
        assertThrows(IllegalStateException.class, () -> client.send(new LMAcquireMsg(2, "eng")));

        // Both ends need the same key before encrypted traffic can flow.
        client.setEncryptionKey(KEY);
        server.setEncryptionKey(KEY);
        client.send(new LMAcquireMsg(2, "eng"));
        pump(() -> serverRec.messages.size() == 2);
        assertEquals("eng", ((LMAcquireMsg)serverRec.messages.get(1)).getPartition());

        server.send(new LMGrantMsg(2, new LMSeat(BigInteger.TEN, "eng")));
        pump(() -> clientRec.messages.size() == 1);
        assertEquals(BigInteger.TEN,
            ((LMGrantMsg)clientRec.messages.get(0)).getLicenseSeat().getSeatID());

        // close(false) tells the client's own listener at once, without pumping. The server end
        // only hears of it after its next read.
        client.close(false);
        pump(() -> serverRec.disconnects == 1);
        assertEquals(1, clientRec.disconnects);
    }

    /**
     * Authenticated messages travel in the secure envelope, and a ping is
     * answered with an echo inside the connection.
     */
    @Test
    public void envelopeAndPingOnTheWire() throws Exception {
        RawPeer peer = rawPeer();
        // Only the server end has a key here. The raw peer has to build the envelope itself.
        server.setEncryptionKey(KEY);

        server.send(new LMGrantMsg(1, new LMSeat(BigInteger.TEN, "eng")));
        // The release is wrapped in the secure envelope under KEY. The ping that follows is sent
        // plain.
        peer.writeFrame(encode(new LMSecureMsg(new LMReleaseMsg(2, new LMSeat(BigInteger.TEN)), KEY)));
        peer.writeFrame(encode(new LMPingMsg()));
        // Waits for both directions: the server has handled the release, and the peer has received
        // the grant and the echo.
        pump(() -> serverRec.messages.size() == 1 && peer.frames(KEY).size() == 2);

        // Byte 4 is the first byte after the length prefix, the message type, so the grant went
        // out wrapped.
        assertEquals(LMMessage.LM_SECURE, peer.in.toByteArray()[4]);
        List<LMMessage> frames = peer.frames(KEY);
        assertTrue(frames.get(0) instanceof LMGrantMsg);
        assertTrue(frames.get(1) instanceof LMEchoMsg);
        assertTrue(serverRec.messages.get(0) instanceof LMReleaseMsg);
        // The ping is answered inside the connection and never reaches the listener, so only the
        // release is recorded.
        assertEquals(1, serverRec.messages.size());
    }

    /**
     * A frame length under 1 or over 256 KiB closes the connection.
     */
    @Test
    public void badFrameLengthCloses() throws Exception {
        // 0 is below the minimum of 1, and MAX_MESSAGE_SIZE + 1 is one byte over the limit.
        for (int len : new int[] {0, LMConnection.MAX_MESSAGE_SIZE + 1}) {
            RawPeer peer = rawPeer();
            // The absolute putInt leaves the position at 0, so all four header bytes are written
            // and no body follows.
            peer.channel.write(ByteBuffer.allocate(4).putInt(0, len));
            pump(() -> peer.eof);
        }
        // Each of the two connections is dropped exactly once.
        assertEquals(2, serverRec.disconnects);
    }

    /**
     * close(true) sends what is queued before closing.
     */
    @Test
    public void closeDrainsTheQueue() throws Exception {
        RawPeer peer = rawPeer();

        for (int i = 1; i <= 3; i++) {
            server.send(new LMResponseMsg(i));
        }
        server.close(true);
        // close(true) does not report the disconnect at once; it is only reported after pumping.
        assertEquals(0, serverRec.disconnects);
        pump(() -> peer.eof);

        // All three queued responses arrive before the end of stream. They are plain, so the key
        // is null.
        assertEquals(3, peer.frames(null).size());
        assertEquals(1, serverRec.disconnects);
    }

    /**
     * Lists and statuses too large for one message go in partial segments.
     */
    @Test
    public void largeListsAndStatusesAreSegmented() throws Exception {
        Recorder clientRec = new Recorder();
        client(clientRec);
        // Each name is 30000 one-byte characters, or 30002 bytes with its length. Ten of them come
        // to about 300 KB, which is over the 256 KiB limit, so neither message fits whole.
        char[] name = new char[30000];
        Arrays.fill(name, 'x');

        LMListMsg list = new LMListMsg(1);
        LMStatusMsg status = new LMStatusMsg(2);
        for (int i = 0; i < 10; i++) {
            // add() may return a different message than it was given, so the result is kept. The
            // flags below show that one partial segment of each kind was sent during the loop and
            // the rest at send().
            list = list.add(server, new LMTarget(new String(name), "C" + i, i));
            status = status.add(server, new LMStateChangePartition(new String(name) + i, 0, 1, true));
        }
        server.send(list);
        server.send(status);
        pump(() -> clientRec.messages.size() == 4);

        int targets = 0, changes = 0;
        List<String> flags = new ArrayList<>();
        for (LMMessage msg : clientRec.messages) {
            if (msg instanceof LMListMsg) {
                targets += ((LMListMsg)msg).getTargets().size();
                flags.add("L" + ((LMListMsg)msg).isComplete());
            } else {
                changes += ((LMStatusMsg)msg).getChanges().size();
                flags.add("S" + ((LMStatusMsg)msg).isComplete());
            }
        }
        assertEquals(10, targets);
        assertEquals(10, changes);
        // The list overflows at the same step as the status but is added first, so its partial
        // segment goes out first. The complete remainders follow in the order of the two send()
        // calls.
        assertEquals(List.of("Lfalse", "Sfalse", "Ltrue", "Strue"), flags);
        // No disconnect means no segment went over the frame limit.
        assertEquals(0, clientRec.disconnects);
    }

    /**
     * -Dlm.protocol=true logs every message sent and received.
     */
    @Test
    public void protocolFlagLogsMessages() throws Exception {
        RawPeer peer = rawPeer();
        peer.writeFrame(encode(new LMListReqMsg(1)));
        pump(() -> serverRec.messages.size() == 1);
        server.send(new LMResponseMsg(1));
        // Without the property, neither the receive nor the send above is logged.
        assertTrue(logged.isEmpty());

        // Set mid-test, the property takes effect for the very next message, so it is read per
        // message rather than once.
        System.setProperty("lm.protocol", "true");
        peer.writeFrame(encode(new LMListReqMsg(2)));
        pump(() -> serverRec.messages.size() == 2);
        server.send(new LMResponseMsg(2));

        assertEquals(2, logged.size());
        // Received messages are logged with "<== " and the message's text, and sent ones with "==>
        // (".
        assertTrue(logged.get(0), logged.get(0).startsWith("<== LMListReqMsg(2)"));
        assertTrue(logged.get(1), logged.get(1).contains("==> (") && logged.get(1).contains("LMResponseMsg"));
    }

    // Connection Liveness ======================================================

    /**
     * A quiet peer is pinged, warned of and then dropped.
     */
    @Test
    public void quietPeerIsPingedWarnedAndClosed() throws Exception {
        // The timeline below shows the ping going out after 150 ms of silence, a warning after 600
        // ms, and the drop after 1200 ms.
        LMConnection.setReliabilityParameters(1200L, 600L, 150L);
        RawPeer peer = rawPeer();
        long start = System.currentTimeMillis();

        // check() returns false while the connection stays open and true once it closes it.
        assertFalse(server.check());
        pump(() -> System.currentTimeMillis() - start > 200);
        assertFalse(server.check());
        // The first bytes the peer receives are the ping.
        pump(() -> peer.in.size() > 0);
        // At this point the ping has been sent but no warning has been logged yet.
        assertTrue(logged.isEmpty());

        pump(() -> System.currentTimeMillis() - start > 650);
        assertFalse(server.check());
        assertEquals(1, logged.size());
        assertTrue(logged.get(0), logged.get(0).contains("has not been heard from"));

        pump(() -> System.currentTimeMillis() - start > 1250);
        // Past 1200 ms this check closes the connection, and the listener hears of it once.
        assertTrue(server.check());
        assertEquals(1, serverRec.disconnects);
        assertTrue(peer.frames(null).get(0) instanceof LMPingMsg);
    }

    /**
     * A peer that answers pings stays connected.
     */
    @Test
    public void answeringPeerStaysOpen() throws Exception {
        // Pings go out every 100 ms, well inside the 300 ms warning and the 600 ms drop, and the
        // client end answers each one.
        LMConnection.setReliabilityParameters(600L, 300L, 100L);
        Recorder clientRec = new Recorder();
        LMConnection client = client(clientRec);
        long start = System.currentTimeMillis();

        // The non-short-circuit | runs both checks on every round. The loop ends after 1500 ms, or
        // earlier only if a check closes a connection.
        pump(() -> server.check() | client.check() || System.currentTimeMillis() - start > 1500);

        assertEquals(0, serverRec.disconnects + clientRec.disconnects);
        assertTrue(logged.isEmpty());
    }
}
