/*
 * Timeout raised by Communication, carrying whether the terminal had already acknowledged the
 * request. Communication passes false only for I/O errors that occur before any positive
 * acknowledgement, and true in every other case.
 */
package si.quasara.bankart.communication;

public class TerminalTimeOutException extends Throwable {

    private boolean transactionStarted;

    public TerminalTimeOutException(boolean transactionStarted) {
        this.transactionStarted = transactionStarted;
    }

    public TerminalTimeOutException(Throwable cause, boolean transactionStarted) {
        super(cause);
        this.transactionStarted = transactionStarted;
    }

    public boolean isTransactionStarted() {
        return transactionStarted;
    }
}
