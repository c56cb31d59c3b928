/*
 * Callbacks that Communication invokes as frames arrive: onHold for intermediate holds, onSuccess
 * and onError for final answers, and onCancelled when a status check finds no transaction.
 */
package si.quasara.bankart.communication;

import si.quasara.bankart.protocol.ErrorMessage;
import si.quasara.bankart.protocol.HoldMessage;
import si.quasara.bankart.protocol.RequestTransactionResponse;

public interface MessagesHandler {

    public void onError(ErrorMessage response);

    public void onSuccess(RequestTransactionResponse response);

    public void onHold(HoldMessage response);

    /**
     * Transaction was cancelled.
     *
     * @param reason Cancellation reason.
     */
    public void onCancelled(String reason);
}
