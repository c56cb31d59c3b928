/*
 * Response typed with the cancel-answer identifier; it carries no fields of its own.
 */
package si.quasara.bankart.protocol;

public class CancelCurrentTransactionResponse extends Response {

    public CancelCurrentTransactionResponse() {
        super(MessageIdentifier.CANCEL_CURRENT_TRANSACTION_ANSWER);
    }
}
