/*
 * Thrown by Communication when none of its send attempts got a positive acknowledgement.
 */
package si.quasara.bankart.communication;

public class TerminalNotRespondingException extends Throwable {
}
