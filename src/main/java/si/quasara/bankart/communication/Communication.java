/*
 * Runs one request/response exchange with a connected terminal. start() installs a single data
 * listener, then sends the request until a positive acknowledgement arrives, a final message is
 * seen, or the send attempts run out. After the acknowledgement it keeps waiting for messages
 * until a deadline MESSAGE_TIMEOUT ms away. The listener checks each frame's LRC, acknowledges it,
 * reads its identifier and hands it to MessagesHandler. The listener and the send loop share
 * finalMessageReceived and the firstAckReceived flag, and either flag ends both loops. Failures
 * map to distinct exceptions: no acknowledgement gives TerminalNotRespondingException, and a
 * timeout carries whether the transaction had already been acknowledged.
 */
package si.quasara.bankart.communication;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;

import si.quasara.bankart.protocol.CancelCurrentTransactionMessage;
import si.quasara.bankart.protocol.ErrorMessage;
import si.quasara.bankart.protocol.ErrorMessageDeserializer;
import si.quasara.bankart.protocol.HoldMessage;
import si.quasara.bankart.protocol.HoldMessageDeserializer;
import si.quasara.bankart.protocol.Message;
import si.quasara.bankart.protocol.MessageIdentifier;
import si.quasara.bankart.protocol.RequestMessage;
import si.quasara.bankart.protocol.RequestTransactionMessage;
import si.quasara.bankart.protocol.RequestTransactionResponse;
import si.quasara.bankart.protocol.RequestTransactionResponseDeserializer;
import si.quasara.bankart.terminal.DataReceivedListener;
import si.quasara.bankart.terminal.LrcValidator;
import si.quasara.bankart.terminal.Terminal;

public class Communication {

    /**
     * Acknowledgement wait passed to waitForAck on every send except the last, which uses the
     * caller's lastAckTimeout.
     */
    public static final int ACK_TIMEOUT = 4000;
    /**
     * Milliseconds added to System.currentTimeMillis() once the request is acknowledged, giving
     * the absolute deadline for a final message.
     */
    public static final int MESSAGE_TIMEOUT = 140000;
    /**
     * Number of sends used when the caller gives no count.
     */
    public static final int DEFAULT_RETRY_COUNT = 5;

    private RequestMessage message;
    private Terminal terminal;
    private MessagesHandler messagesHandler;
    private Logger logger;
    /**
     * Set by the listener on a final answer, an error, a cancel answer, or a HOLD during a status
     * check. Both the send loop and the message wait test it, so setting it ends them.
     */
    private boolean finalMessageReceived = false;
    /**
     * Computed once in the constructor and read by the listener to decide how a HOLD frame is
     * treated.
     */
    private boolean isStatusCheck;

    public Communication(RequestMessage message, Terminal terminal, MessagesHandler messagesHandler) {
        this(message, terminal, messagesHandler, null);
    }

    /**
     * The logger may be null, in which case log() only writes to standard output.
     */
    public Communication(RequestMessage message, Terminal terminal, MessagesHandler messagesHandler, Logger logger) {
        this.message = message;
        this.terminal = terminal;
        this.messagesHandler = messagesHandler;
        this.logger = logger;
        // The instanceof test runs before the cast, so any other request type gives false here.
        isStatusCheck = message instanceof RequestTransactionMessage && ((RequestTransactionMessage) message).isCheckStatusMessage();
    }

    public void start() throws TerminalTimeOutException, ProtocolException, LrcException, TerminalNotRespondingException {
        start(DEFAULT_RETRY_COUNT);
    }

    public void start(int maxRetryCount) throws TerminalTimeOutException, ProtocolException, LrcException, TerminalNotRespondingException {
        start(maxRetryCount, ACK_TIMEOUT);
    }

    /**
     * maxRetryCount is the number of sends, and only the last send waits lastAckTimeout. For
     * example, with 3, sends 1 and 2 wait ACK_TIMEOUT and send 3 waits lastAckTimeout. A count of
     * zero or less sends nothing and ends in TerminalNotRespondingException.
     */
    public void start(int maxRetryCount, int lastAckTimeout) throws TerminalTimeOutException, ProtocolException, LrcException, TerminalNotRespondingException {

        // This is an unchecked RuntimeException, not one of the declared exceptions.
        if (!terminal.isConnected()) {
            throw new RuntimeException("Please connect terminal first.");
        }

        // Replace listeners left from previous communications.
        terminal.removeAllOnDataReceivedListener();
        // The listener receives raw frames from the terminal and throws the declared exceptions to
        // signal bad frames.
        terminal.addOnDataReceivedListener(new DataReceivedListener() {
            @Override
            public void handleMessage(byte[] message) throws LrcException, ProtocolException, TerminalTimeOutException {

                try {
                    // A zero-length frame counts as a timeout after the transaction has started,
                    // so transactionStarted is true.
                    boolean isTimeout = message.length == 0;
                    if (isTimeout) {
                        log("Empty message received. Connection timed out.");
                        throw new TerminalTimeOutException(true);
                    }

                    // The LRC is checked before sendAck, so a corrupted frame is never
                    // acknowledged and raises LrcException.
                    if (!new LrcValidator().isLrcValid(message)) {
                        log("Invalid LRC in message: " + new String(message, Message.CHARSET));
                        throw new LrcException();
                    }
                    terminal.sendAck();

                    // Bytes 1 and 2 (copyOfRange excludes the end) are parsed as ASCII decimal;
                    // for example, "20" maps to HOLD. An unknown code makes forValue return null,
                    // and switching on null throws NullPointerException.
                    byte [] identifierBytes = Arrays.copyOfRange(message, 1, 3);
                    MessageIdentifier identifier = MessageIdentifier.forValue(identifierBytes);
                    log("Received message: " + identifier);

                    switch (identifier) {
                        case HOLD:

                            // The transaction does not exist and has to be cancelled

                            if (isStatusCheck) {
                                log("Checked transaction does not exist on terminal. Aborting started transaction.");
                                // Set before the cancel exchange so that both outer loops stop
                                // once this listener returns.
                                finalMessageReceived = true;
                                messagesHandler.onCancelled("Checked transaction does not exists on terminal. Aborting started transaction.");
                                try {
                                    terminal.sendMessage(new CancelCurrentTransactionMessage());
                                    // Wait up to 5 seconds for the cancel answer.
                                    terminal.waitForMessage(System.currentTimeMillis() + 5000L);
                                } catch (Exception | LrcException | ProtocolException | TerminalTimeOutException e) {
                                    // Not interested in any exceptions here ...
                                    log("Exception while cancelling check transaction (" + e.getClass() + ": " + e.getMessage() + ")");
                                }
                                // Leaves the switch so the hold is not passed on to onHold.
                                break;
                            }

                            // Outside a status check a hold is intermediate: finalMessageReceived
                            // stays false, so the wait continues.
                            HoldMessage holdMessage = new HoldMessageDeserializer().deserialize(message);
                            messagesHandler.onHold(holdMessage);
                            break;
                        case TRANSACTION_ANSWER:
                            RequestTransactionResponse response = new RequestTransactionResponseDeserializer().deserialize(message);
                            finalMessageReceived = true;
                            messagesHandler.onSuccess(response);
                            break;
                        case ERROR:
                            ErrorMessage errorMessage = new ErrorMessageDeserializer().deserialize(message);
                            finalMessageReceived = true;
                            messagesHandler.onError(errorMessage);
                            break;
                        // No handler callback here; the answer only ends the wait.
                        case CANCEL_CURRENT_TRANSACTION_ANSWER:
                            // Done.
                            finalMessageReceived = true;
                            break;
                        // Identifiers such as EXTENDED_HOLD or CARD_DATA reach this branch.
                        default:
                            throw new RuntimeException("Not implemented for identifier " + identifier);
                    }
                } catch (IOException e) {
                    // An IOException here, for example from sendAck, is only printed; the frame is
                    // dropped and the wait goes on.
                    e.printStackTrace();
                }
            }
        });


        // A one-element array lets the anonymous OnAckReceived set the flag, since captured locals
        // must be effectively final.
        final boolean [] firstAckReceived = new boolean[]{false};

        int retryCount = 0;

        // IOExceptions from sending or from the acknowledgement wait land in the catch below,
        // before any acknowledgement, so transactionStarted is false.
        try {
            // Once a positive acknowledgement or a final message is seen, no further send is made.
            while (retryCount < maxRetryCount && !firstAckReceived[0] && !finalMessageReceived) {
                log("Sending message. Retry count = " + (retryCount + 1));
                terminal.sendMessage(message);

                boolean isLastRetry = retryCount + 1 == maxRetryCount;

                // For example, with maxRetryCount 5, only retryCount 4 uses lastAckTimeout.
                int ackTimeout = isLastRetry ? lastAckTimeout : ACK_TIMEOUT;

                // A negative acknowledgement throws ProtocolException from the callback instead of
                // leading to another send.
                terminal.waitForAck(ackTimeout, new OnAckReceived() {
                    @Override
                    public void onPositiveAck() throws LrcException, ProtocolException, TerminalTimeOutException {

                        // Set before waiting, so a later timeout reports that the transaction
                        // started and not that the terminal was silent.
                        firstAckReceived[0] = true;

                        // The deadline is 140000 ms (140 s) after the acknowledgement.
                        long timeoutEpoch = System.currentTimeMillis() + MESSAGE_TIMEOUT;

                        // IOExceptions here occur after the acknowledgement, so they become a
                        // timeout with transactionStarted true.
                        try {
                            // Each call receives the same absolute deadline; the loop repeats
                            // across hold messages until a final message arrives or time runs out.
                            while (System.currentTimeMillis() < timeoutEpoch && !finalMessageReceived) {
                                log("Waiting for message ...");
                                terminal.waitForMessage(timeoutEpoch);
                            }
                        } catch (IOException e) {
                            // The transaction is already started.
                            throw new TerminalTimeOutException(e, true);
                        }
                    }

                    @Override
                    public void onNegativeAck() throws ProtocolException {
                        throw new ProtocolException();
                    }
                });

                // Counts sends only; a send that is acknowledged also ends the loop through
                // firstAckReceived.
                retryCount++;
            }
        } catch (IOException e) {
            // The transaction is not started yet.
            throw new TerminalTimeOutException(e, false);
        }

        // None of the sends received a positive acknowledgement.
        if (!firstAckReceived[0]) {
            throw new TerminalNotRespondingException();
        }

        // The request was acknowledged, but the deadline passed without a final message.
        if (!finalMessageReceived) {
            // The transaction is already started.
            throw new TerminalTimeOutException(true);
        }
    }

    /**
     * Always prints a timestamped line to standard output, and also logs at info level when a
     * logger was given.
     */
    private void log(String message) {
        System.out.println(new Date() + " - " + message);

        if (logger != null) {
            logger.info(message);
        }
    }
}
