package com.dormelio.lm;

import com.dormelio.util.log.LogSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

/**
 * A persistent License Manager connection.
 *
 */
public class LMConnection {
    // Constants ================================================================

    public static final int MAX_MESSAGE_SIZE = 256 * 1024;

    // Static Variables =========================================================

    // The connection timeout.
    public static long DISC_DELAY = 15000L;

    // The responsiveness warning timeout.
    public static long WARN_DELAY = 10000L;

    // The ping initiation timeout.
    public static long PING_DELAY = 5000L;

    // The ping interval.
    public static long PING_INTERVAL = 5000L;

    // Instance Variables =======================================================

    private LMTarget              target = null;
    private SocketChannel         channel;
    private SelectionKey          selKey;

    private LinkedList            outQueue = new LinkedList();
    private ByteBuffer            hdrBuf = ByteBuffer.allocate(4);
    private ByteBuffer            msgBuf = null;
    private int                   msgOff = 0;
    private int                   msgLen = 0;
    private byte[]                key = null;

    private LMConnectionListener  listener = null;
    private boolean               closeOnDrain = false;
    private InetSocketAddress     remoteAddr = null;

    // Timers.
    private long lastTime = System.currentTimeMillis();
    private long lastPing = 0L;
    private long lastWarn = 0L;

    // Constructors =============================================================

    /**
     * Constructs a persistent License Manager connection for a server-side
     * connection.
     *
     * @param   selectionKey  a license manager server selection key
     * @param   connListener  the connection listener for this connection.
     * @throws  IOException   on error
     */
    public LMConnection(SelectionKey selectionKey,
        LMConnectionListener connListener) throws IOException
    {
        ServerSocketChannel ssc = (ServerSocketChannel)selectionKey.channel();

        channel = ssc.accept();
        channel.configureBlocking(false);

        selKey = channel.register(selectionKey.selector(),
            SelectionKey.OP_READ);

        listener = connListener;
        remoteAddr = (InetSocketAddress)channel.socket().getRemoteSocketAddress();
    }

    /**
     * Constructs a persistent License Manager connection for a client-side
     * connection.
     *
     * @param   selectionKey  a license manager client selection key
     * @param   socketChannel a socket channel
     * @param   connListener  the connection listener for this connection.
     * @throws  IOException   on error
     */
    public LMConnection(SelectionKey selectionKey, SocketChannel socketChannel,
        LMConnectionListener connListener) throws IOException
    {
        channel = socketChannel;
        selKey = selectionKey;

        listener = connListener;
        remoteAddr = (InetSocketAddress)channel.socket().getRemoteSocketAddress();
    }

    // Public Instance Methods ==================================================

    /**
     * Return the selection key associated with this connection.
     *
     * @return  the key
     */
    public SelectionKey getKey() {
        return selKey;
    }

    /**
     * Returns the socket channel associated with this connection.
     *
     * @return the socket channel
     */
    public SocketChannel getChannel() {
        return channel;
    }

    /**
     * Returns the remote socket address associated with this connection.
     *
     * @return  the remote socket address
     */
    public InetSocketAddress getAddress() {
        return remoteAddr;
    }

    /**
     * Sets the listener.
     * 
     * @param  lst  the new listener
     */
    public void setListener(LMConnectionListener lst) {
        listener = lst;
    }

    /**
     * Set the encryption key to be used for encrypting messages.  A null key
     * signifies no encryption is to be used.
     * 
     * @param  k  the key to use, null for no encryption
     */
    public void setEncryptionKey(byte[] k) {
        key = k;
    }

    /**
     * Gets the encryption key used for encrypting messages.
     * 
     * @return  the key in use, null for no encryption
     */
    public byte[] getEncryptionKey() {
        return key;
    }

    /**
     * Close the connection.
     *
     * @param  drain  whether or not to drain before closing
     */
    public void close(boolean drain) {
        // If draining, setup conditions for close when the queue is empty.
        if (drain && !outQueue.isEmpty()) {
            selKey.interestOps(SelectionKey.OP_WRITE);
            closeOnDrain = true;

            selKey.selector().wakeup();
        }

        // Close the connection.
        else {
            if (listener != null) {
                try {
                    listener.onDisconnect(this);
                } catch (Throwable t) {
                    LogSupport.exception(this, "close", t, true);
                }

                listener = null;
            }

            // Cancel the selection key.
            if (selKey != null) {
                selKey.cancel();
                selKey = null;
            }

            // Close the channel.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ioe) {
                }

                channel = null;
            }
        }
    }

    /**
     * Process selector events.
     *
     * @return  true if remains open, false otherwise
     */
    public boolean process() {
        // Process output first.
        if (selKey.isWritable()) {
            // Process as much as possible.
            while (!outQueue.isEmpty()) {
                // Get the next buffer to write.
                ByteBuffer buf = (ByteBuffer)outQueue.getFirst();

                // Write as much as possible.
                try {
                    channel.write(buf);
                } catch (IOException ioe) {
                    LogSupport.exception(this, "process", ioe, true, "(" + remoteAddr + ")");

                    close(false);
                    return false;
                }

                // If there's still more to process on the current buffer, bail.
                if (buf.hasRemaining()) {
                    break;
                }

                // Remove for the current buffer since it's been fully processed.
                outQueue.removeFirst();
            }

            // Mark no further interest in writability unless we're closing on drain.
            if (outQueue.isEmpty()) {
                int ops = selKey.interestOps();
                selKey = selKey.interestOps(ops & ~SelectionKey.OP_WRITE);

                if (closeOnDrain) {
                    close(false);
                    return false;
                }
            }
        }

        // Process any input.
        if (selKey.isReadable()) {
            try {
                while (true) {
                    int nread;

                    // Process any part of the message after the length field.
                    if (msgLen > 0) {
                        // Fill message buffer until only partial data remains.
                        nread = channel.read(msgBuf);
                        if (nread < 0) {
                            throw new EOFException();
                        }
                        msgLen -= nread;
                        msgOff += nread;

                        // Is the message complete?
                        if (msgLen == 0) {
                            // Log the time of the last receipt.
                            lastTime = System.currentTimeMillis();

                            // Flip ready for read.
                            msgBuf.flip();

                            // Read the message.
                            ByteArrayInputStream bStr =
                                new ByteArrayInputStream(msgBuf.array());
                            DataInputStream dStr = new DataInputStream(bStr);
                            LMMessage msg = LMMessage.read(dStr, key);

                            // Perform internal processing for the message or
                            // forward it to the listener.
                            if (msg.getMessageType() < 0) {
                                if (LMDebug.PROTOCOL.show()) {
                                    LogSupport.message(this, "process",
                                        "<== (" + remoteAddr + "): " + msg);
                                }

                                switch (msg.getMessageType()) {
                                case LMMessage.LM_PING: {
                                    send(new LMEchoMsg());
                                    break;
                                }
                                }
                            } else if (listener != null) {
                                try {
                                    if (LMDebug.PROTOCOL.show()) {
                                        LogSupport.message(this, "process", "<== " + msg);
                                    }

                                    if (listener != null) {
                                        listener.onMessage(this, msg);
                                    }
                                } catch (Throwable t) {
                                    LogSupport.exception(this, "process", t, true);
                                }
                            }

                            // Indicate read for more headers.
                            msgBuf = null;
                        }

                        // Break until there's more read data available.
                        else {
                            break;
                        }
                    }

                    // Process the message length.
                    else if ((nread = channel.read(hdrBuf)) >= 0) {
                        // Log the time of the last receipt.
                        if (nread > 0) {
                            lastTime = System.currentTimeMillis();
                        }

                        // Bail to wait for more data,
                        if (hdrBuf.remaining() != 0) {
                            break;
                        }

                        // Otherwise, take the length and allocate msgBuf.
                        else {
                            // Flip for reading a 32 bit int.
                            hdrBuf.flip();
                            int len = hdrBuf.getInt();

                            // Enforce the maximum message size.
                            if (len < 1 || len > MAX_MESSAGE_SIZE) {
                                close(false);
                                return false;
                            }

                            // Create a new message buffer.
                            msgBuf = ByteBuffer.allocate(len);
                            msgLen = len;
                            msgOff = 0;

                            // Clear the header buffer for the next message.
                            hdrBuf.clear();
                        }
                    }

                    // So we conclude the connection has ended.
                    else {
                        throw new EOFException();
                    }
                }
            } catch (EOFException eofe) {
                LogSupport.message(this, "process",
                    "License Manager connection to " + remoteAddr +
                    " has been terminated.");

                close(false);
                return false;
            } catch (IOException ioe) {
                LogSupport.exception(this, "process", ioe, true, "(" + remoteAddr + ")");

                close(false);
                return false;
            }
        }

        return true;
    }

    /**
     * Enqueue a message to send.
     * NOTE: This method should not be called concurrently with connection
     * processing (i.e., from a different thread than the process() call).
     *
     * @param  msg  the message to send
     */
    public void send(LMMessage msg) {
        // Wrap messages requiring authentication for transport.
        if (msg.isAuthRequested()) {
            if (key == null) {
                if (msg.isAuthRequired()) {
                    throw new IllegalStateException(
                        "Attempt to send an message requiring " +
                        "authentication (" + msg + ") over an " +
                        "unauthenticated channel.");
                }
            }

            msg = new LMSecureMsg(msg, key);
        }

        if (LMDebug.PROTOCOL.show()) {
            LogSupport.message(this, "send", "==> (" + remoteAddr + "): " + msg);
        }

        // Get a data output stream.
        ByteArrayOutputStream bStr = new ByteArrayOutputStream();
        DataOutputStream dStr = new DataOutputStream(bStr);

        // Write the message.
        try {
            msg.write(dStr);
        } catch (IOException ioe) {
            LogSupport.exception(this, "send", ioe, true, "(" + remoteAddr + ")");
            return;
        }

        // Convert the message to an array for both NIO and length field.
        byte[] data = bStr.toByteArray();

        // Enqueue the message first with a header and then a buffer.
        ByteBuffer buf = ByteBuffer.wrap(data);
        ByteBuffer hdr = ByteBuffer.allocate(4);

        hdr.putInt(data.length);
        hdr.flip();

        outQueue.addLast(hdr);
        outQueue.addLast(buf);

        // Turn on write selection.
        int ops = selKey.interestOps();
        selKey = selKey.interestOps(ops | SelectionKey.OP_WRITE);

        selKey.selector().wakeup();
    }

    /**
     * Checks the connection for timeout conditions.
     *
     * @return  true if the connection is closed, false if it "remains" open
     */
    public boolean check() {
        // Bail on connections that have no listener.
        if (listener == null) {
            return false;
        }

        // Get the current time and delay since last receipt.
        long now = System.currentTimeMillis();
        long delay = now - lastTime;

        if (delay > DISC_DELAY) {
            LogSupport.error(this, "check", "Connection to " + getAddress() + " closing on timeout");
            close(false);
            return true;
        } else if (delay > PING_DELAY) {
            if (delay > WARN_DELAY && lastWarn < lastTime) {
                LogSupport.error(this, "check",
                    getAddress() + " has not been heard from in " +
                    (float)(delay / 1000.0) + "sec");
                lastWarn = now;
            }

            if (now - lastPing > PING_INTERVAL) {
                lastPing = now;
                send(new LMPingMsg());
            }
        }

        return false;
    }

    /**
     * Sets connection reliability parameters.
     *
     * @param  disc  the disconnection delay (ms)
     * @param  warn  the delay after which warnings are emitted (ms)
     * @param  ping  the delay after which pings are sent (ms)
     */
    public static void setReliabilityParameters(long disc, long warn, long ping) {
        DISC_DELAY = disc;
        WARN_DELAY = warn;
        PING_DELAY = ping;

        PING_INTERVAL = Math.min(5000L, PING_DELAY);
    }
}
