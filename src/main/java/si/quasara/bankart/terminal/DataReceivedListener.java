/*
 * LanTerminal.waitForMessage calls this with the last complete frame it read, from the STX byte
 * through the LRC byte after ETX.
 */
package si.quasara.bankart.terminal;

import si.quasara.bankart.communication.LrcException;
import si.quasara.bankart.communication.ProtocolException;
import si.quasara.bankart.communication.TerminalTimeOutException;

public interface DataReceivedListener {

    void handleMessage(byte[] readBuffer) throws LrcException, ProtocolException, TerminalTimeOutException;

}
