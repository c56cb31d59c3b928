/*
 * Thrown in Communication when the terminal answers with a negative acknowledgement; it extends
 * Throwable directly.
 */
package si.quasara.bankart.communication;

public class ProtocolException extends Throwable {
}
