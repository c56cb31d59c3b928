/*
 * Implements Terminal with no I/O at all. Each void method returns at once, isConnected reports
 * false even after connect, and getTid returns a fixed value.
 */
package si.quasara.bankart.terminal;

import java.io.IOException;

import si.quasara.bankart.communication.OnAckReceived;
import si.quasara.bankart.protocol.RequestMessage;

/**
 * Stub; serial communication is not implemented.
 */
public class SerialTerminal implements Terminal {

    @Override
    public void connect() throws IOException {

    }

    @Override
    public TerminalType getType() {
        return TerminalType.SERIAL;
    }

    @Override
    public void sendAck() throws IOException {

    }

    @Override
    public void sendMessage(RequestMessage message) throws IOException {

    }

    /**
     * Listeners passed here are not kept, so nothing is ever notified.
     */
    @Override
    public void addOnDataReceivedListener(DataReceivedListener dataReceivedListener) {

    }

    @Override
    public void removeAllOnDataReceivedListener() {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void closeStreams() throws IOException {

    }

    /**
     * Returns immediately, so a caller never gets a message, a listener call or a
     * TerminalTimeOutException from it.
     */
    @Override
    public void waitForMessage(long messageTimeout) throws IOException {

    }

    /**
     * Neither ACK callback is ever called, and the method returns at once whatever the timeout.
     */
    @Override
    public void waitForAck(int timeoutMillis, OnAckReceived onAckReceived) throws IOException {

    }

    @Override
    public String getTid() {
        return "";
    }

    @Override
    public void close() throws IOException {

    }
}
