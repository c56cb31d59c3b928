/*
 * Signals a frame whose LRC check failed; it extends Throwable, so catch (Exception) does not
 * catch it.
 */
package si.quasara.bankart.communication;

public class LrcException extends Throwable {
}
