/*
 * Runs one exchange with a LAN payment terminal, using the first command-line argument as its
 * address or the default when none is given. It connects, wraps a GetTerminalIdMessage, the
 * terminal and a printing handler in a Communication, and starts it. The protocol and timeout
 * exceptions are only printed. The inner finally closes the terminal after a successful connect,
 * and the outer catch reports IOExceptions from connect or close.
 */
package si.quasara.bankart.sample;

import java.io.IOException;

import si.quasara.bankart.communication.Communication;
import si.quasara.bankart.communication.LrcException;
import si.quasara.bankart.communication.MessagesHandler;
import si.quasara.bankart.communication.ProtocolException;
import si.quasara.bankart.communication.TerminalNotRespondingException;
import si.quasara.bankart.communication.TerminalTimeOutException;
import si.quasara.bankart.protocol.ErrorMessage;
import si.quasara.bankart.protocol.GetTerminalIdMessage;
import si.quasara.bankart.protocol.HoldMessage;
import si.quasara.bankart.protocol.RequestTransactionResponse;
import si.quasara.bankart.terminal.LanTerminal;

public class Sample {

    public static final int SEQUENCE_NUMBER = 4;
    /**
     * Default terminal address, used only when main receives no arguments.
     */
    public static final String IP = "192.168.57.108";

    public static void main(String[] args) {
        // The terminal id given here is what getTid returns later, and without a logger all log
        // output goes to standard out only.
        LanTerminal terminal = new LanTerminal(args.length > 0 ? args[0] : IP, 1500, "TESTTID");
        try {
            terminal.connect();
            try {
                System.out.println("Terminal connected: " + terminal.isConnected());

                GetTerminalIdMessage bankartMessage = new GetTerminalIdMessage();

                // Each callback only prints one field of the outcome it receives, so the sample
                // shows which path the exchange took.
                Communication communication = new Communication(bankartMessage, terminal, new MessagesHandler() {
                    @Override
                    public void onError(ErrorMessage message) {
                        System.out.println("On error message = " + message.getMessage());
                    }

                    @Override
                    public void onSuccess(RequestTransactionResponse response) {
                        System.out.println("On success transaction number = " + response.getTransactionNumber());
                    }

                    @Override
                    public void onHold(HoldMessage message) {
                        System.out.println("On hold answer = " + message.getMessage());
                    }

                    @Override
                    public void onCancelled(String message) {
                        System.out.println("On cancel message = " + message);
                    }
                });

                // Any of the four checked exceptions declared by start ends the exchange here, and
                // the terminal is still closed by the finally below.
                communication.start();
            } catch (TerminalTimeOutException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (LrcException e) {
                e.printStackTrace();
            } catch (TerminalNotRespondingException e) {
                e.printStackTrace();
            } finally {
                // The terminal is closed even when a protocol or timeout exception was thrown, and
                // an IOException from close goes to the outer catch.
                terminal.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
