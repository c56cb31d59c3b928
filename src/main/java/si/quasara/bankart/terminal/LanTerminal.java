/*
 * Implements Terminal over a TCP socket. connect opens the socket with connect and read timeouts
 * and keeps its streams, so every send, wait and close needs connect to have run first. sendAck
 * and sendMessage write raw bytes. waitForAck and waitForMessage poll the input stream until a
 * deadline. waitForMessage collects bytes until ETX and one more byte have arrived, keeps only the
 * last complete STX..ETX+LRC frame and hands it to every registered listener in order. Each step
 * is logged to standard out and to the log4j logger when one is given.
 */
package si.quasara.bankart.terminal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import si.quasara.bankart.ByteBufferUtils;
import si.quasara.bankart.communication.CommunicationCharacter;
import si.quasara.bankart.communication.LrcException;
import si.quasara.bankart.communication.OnAckReceived;
import si.quasara.bankart.communication.ProtocolException;
import si.quasara.bankart.communication.TerminalTimeOutException;
import si.quasara.bankart.protocol.Message;
import si.quasara.bankart.protocol.RequestMessage;

public class LanTerminal implements Terminal {

    /**
     * Read timeout on the socket, though the polling loops below only call read after available
     * reports bytes, so their own deadlines decide how long they wait.
     */
    private static final int SOCKET_READ_TIMEOUT_MS = 10000;
    private static final int CONNECTION_TIMEOUT_MS = 15000;
    private final String ip;
    private final int port;
    private final Logger logger;
    private Socket socket;
    private DataOutputStream out;
    private InputStream in;
    /**
     * Listeners are notified in the order they were added, and the same listener added twice is
     * called twice.
     */
    private List<DataReceivedListener> listeners = new ArrayList<>();
    private String tid;

    public LanTerminal(String ip, int port, String tid) {
        this(ip, port, tid, null);
    }

    public LanTerminal(String ip, int port, String tid, Logger logger) {
        this.ip = ip;
        this.port = port;
        this.tid = tid;
        this.logger = logger;
    }

    @Override
    public void connect() throws IOException {
        log("Connecting to terminal on " + ip + " ...");
        socket = new Socket();
        // Set before connecting so it already applies to the streams taken from the socket below.
        socket.setSoTimeout(SOCKET_READ_TIMEOUT_MS);
        socket.connect(new InetSocketAddress(ip, port), CONNECTION_TIMEOUT_MS);
        out = new DataOutputStream(socket.getOutputStream());
        in = socket.getInputStream();
    }

    @Override
    public TerminalType getType() {
        return TerminalType.LAN;
    }

    @Override
    public void sendAck() throws IOException {
        sendData(new byte[]{CommunicationCharacter.ACK});
    }

    @Override
    public void sendMessage(RequestMessage message) throws IOException {
        sendData(message.serialize());
    }

    @Override
    public synchronized void waitForAck(int timeoutMillis, OnAckReceived onAckReceived) throws IOException, ProtocolException, LrcException, TerminalTimeOutException {
        // The deadline is relative to now, so a timeout of zero or less skips the loop. If no byte
        // arrives in time, the method returns without calling either callback and without
        // throwing.
        long timeoutTimeMillis = System.currentTimeMillis() + timeoutMillis;
        log("Waiting for ack/nak ...");
        while (System.currentTimeMillis() < timeoutTimeMillis) {
            // At most one byte is taken, so any bytes after the ACK/NAK stay in the stream for the
            // next wait.
            int lengthToRead = Math.min(in.available(), 1);
            if (lengthToRead > 0) {
                log("ACK/NAK length = " + lengthToRead);
                byte[] chunk = new byte[lengthToRead];
                in.read(chunk, 0, lengthToRead);
                log("ACK/NAK read = " + new String(chunk, Message.CHARSET));
                log("ACK/NAK hex = " + encodeHexString(chunk));
                // Anything other than ACK is treated as NAK
                if (chunk[0] == CommunicationCharacter.ACK) {
                    onAckReceived.onPositiveAck();
                } else {
                    onAckReceived.onNegativeAck();
                }
                return;
            }
        }
    }

    private void log(String message) {
        System.out.println(new Date() + " - " + message);
        if (logger != null) {
            logger.info(message);
        }
    }

    @Override
    public String getTid() {
        return tid;
    }

    /**
     * Fills buffer from the stream until the deadline passes, the buffer holds limit bytes, or the
     * byte two before the write position equals endOfTextChar. It returns the count of bytes
     * stored, with lone ACK chunks excluded, so zero means no data before the deadline.
     */
    private synchronized int readMessageWithTimeout(ByteBuffer buffer, long timeoutEpoch, Character endOfTextChar) throws IOException {
        log("Waiting for data ...");
        int charactersRead = 0;
        while (System.currentTimeMillis() < timeoutEpoch) {
            // The buffer is never flipped, so limit stays at its capacity and one chunk may be as
            // large as the whole buffer.
            int lengthToRead = Math.min(in.available(), buffer.limit());
            if (lengthToRead > 0) {
                log("Data length = " + lengthToRead);
                byte[] chunk = new byte[lengthToRead];
                int readResult = in.read(chunk, 0, lengthToRead);
                log("Data read = " + new String(chunk, Message.CHARSET));
                log("Data hex = " + encodeHexString(chunk));
                // skip a lone ACK byte
                if (chunk.length == 1 && chunk[0] == CommunicationCharacter.ACK) {
                    // A one-byte ACK chunk is dropped so that a delayed acknowledgement is not
                    // taken as the start of the message.
                    continue;
                }
                buffer.put(chunk);
                charactersRead += readResult;
            }
            // stop when the buffer is full or the end-of-text char is followed by the LRC byte
            if (buffer.limit() == charactersRead || (endOfTextChar != null && buffer.position() > 1 && endOfTextChar == buffer.get(buffer.position() - 2))) {
                break;
            }
        }
        return charactersRead;
    }

    private void sendData(byte[] data) throws IOException {
        log("Sending data to terminal: '" + new String(data) + "'");
        log("Hex: " + encodeHexString(data) + "");
        out.write(data);
        out.flush();
    }

    @Override
    public void addOnDataReceivedListener(DataReceivedListener dataReceivedListener) {
        this.listeners.add(dataReceivedListener);
    }

    @Override
    public void removeAllOnDataReceivedListener() {
        this.listeners.clear();
    }

    @Override
    public boolean isConnected() {
        // Socket.isClosed reflects only a local close, so a peer that has dropped the connection
        // still reports as connected here.
        return socket != null && !socket.isClosed();
    }

    @Override
    public void close() throws IOException {
        // Streams are closed before the socket, and this relies on connect having set all three.
        closeStreams();
        log("Closing socket.");
        socket.close();
    }

    @Override
    public void closeStreams() throws IOException {
        log("Closing streams.");
        in.close();
        out.close();
    }

    /**
     * @param timeoutEpoch - ms epoch time of timeout
     */
    @Override
    public synchronized void waitForMessage(long timeoutEpoch) throws IOException, LrcException, ProtocolException, TerminalTimeOutException {
        log("waitForMessage(" + timeoutEpoch + ") called");
        // The capacity caps how many bytes a single wait can collect before the buffer-full
        // condition ends the read.
        ByteBuffer buffer = ByteBuffer.allocate(8320);
        // ETX ends a message
        int charactersRead = readMessageWithTimeout(buffer, timeoutEpoch, (char) CommunicationCharacter.ETX);
        // Zero bytes means the deadline passed with nothing but lone ACKs or no data at all.
        if (charactersRead == 0) {
            // No message received before the deadline
            throw new TerminalTimeOutException(true);
        }
        log(charactersRead + " characters read.");
        // When several frames arrive in one read, only the last complete one reaches the
        // listeners.
        byte[] message = findLastMessage(buffer);
        for (DataReceivedListener listener : listeners) {
            // An exception from a listener propagates at once, and listeners after it are not
            // called for this message.
            listener.handleMessage(message);
        }
    }

    /**
     * Scans the received bytes for frames. STX starts a new frame and drops any partial one, bytes
     * outside a frame are ignored, and ETX closes the frame after appending the next byte as its
     * LRC. For x STX a ETX L STX b ETX M, the method returns STX b ETX M. It throws AssertionError
     * when no frame is complete.
     */
    private byte[] findLastMessage(ByteBuffer buffer) {
        byte[] message = ByteBufferUtils.trim(buffer);
        ByteBuffer last = ByteBuffer.allocate(Message.MAX_DATA_LENGTH);
        List<byte[]> messages = new ArrayList<>();
        boolean readingMessage = false;
        for (int i = 0; i < message.length; i++) {
            byte currentByte = message[i];
            // STX starts a message
            if (currentByte == CommunicationCharacter.STX) {
                // Each STX gets a fresh buffer, so a frame cut short by a new STX is discarded.
                last = ByteBuffer.allocate(Message.MAX_DATA_LENGTH);
                last.put(currentByte);
                readingMessage = true;
            } else if (readingMessage) {
                last.put(currentByte);
                // ETX ends a message
                if (currentByte == CommunicationCharacter.ETX) {
                    i++; // read the LRC (lrc is sent only when ETX detected)
                    last.put(message[i]);
                    messages.add(ByteBufferUtils.trim(last));
                    readingMessage = false;
                }
            }
        }
        if (messages.isEmpty()) {
            throw new AssertionError("Last received message not complete!");
        }
        return messages.get(messages.size() - 1);
    }

    /**
     * Produces lowercase two-digit hex with a trailing space after each byte, for example {0x02,
     * 0x1F} gives "02 1f ".
     */
    public String encodeHexString(byte[] byteArray) {
        StringBuffer hexStringBuffer = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            hexStringBuffer.append(byteToHex(byteArray[i]));
            hexStringBuffer.append(" ");
        }
        return hexStringBuffer.toString();
    }

    public String byteToHex(byte num) {
        char[] hexDigits = new char[2];
        // The mask after the shift removes sign extension, so (byte) 0xF0, which is -16, becomes
        // -1 >> 4, then 15, giving 'f'.
        hexDigits[0] = Character.forDigit((num >> 4) & 0xF, 16);
        hexDigits[1] = Character.forDigit((num & 0xF), 16);
        return new String(hexDigits);
    }

    public int getPort() {
        return port;
    }

    public String getIp() {
        return ip;
    }

}
