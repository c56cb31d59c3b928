/*
 * Sets out how a caller drives a payment terminal: connect, send request messages and
 * acknowledgements, wait for an ACK/NAK or a framed message delivered to registered listeners,
 * then close. Because it extends Closeable, it fits try-with-resources.
 */
package si.quasara.bankart.terminal;

import java.io.Closeable;
import java.io.IOException;

import si.quasara.bankart.communication.LrcException;
import si.quasara.bankart.communication.OnAckReceived;
import si.quasara.bankart.communication.ProtocolException;
import si.quasara.bankart.communication.TerminalTimeOutException;
import si.quasara.bankart.protocol.RequestMessage;

public interface Terminal extends Closeable {

    void connect() throws IOException;

    TerminalType getType();

    void sendAck() throws IOException;

    void sendMessage(RequestMessage message) throws IOException;

    void addOnDataReceivedListener(DataReceivedListener dataReceivedListener);

    void removeAllOnDataReceivedListener();

    boolean isConnected();

    void closeStreams() throws IOException;

    /**
     * LanTerminal treats messageTimeout as an absolute epoch time in milliseconds, whereas
     * waitForAck takes a duration.
     */
    void waitForMessage(long messageTimeout) throws IOException, LrcException, ProtocolException, TerminalTimeOutException;

    void waitForAck(int timeoutMillis, OnAckReceived onAckReceived) throws IOException, ProtocolException, LrcException, TerminalTimeOutException;

    String getTid();
}
