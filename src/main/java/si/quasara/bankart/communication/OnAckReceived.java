/*
 * Callback for the terminal's acknowledgement wait; Communication does the whole message wait
 * inside onPositiveAck and throws from onNegativeAck.
 */
package si.quasara.bankart.communication;

public interface OnAckReceived {

    public void onPositiveAck() throws LrcException, ProtocolException, TerminalTimeOutException;

    public void onNegativeAck() throws ProtocolException;
}
