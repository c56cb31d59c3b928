/*
 * Transaction request of type GET_TERMINAL_ID with sequence number 0, printing by the ECR and an
 * amount fixed at one.
 */
package si.quasara.bankart.protocol;

import java.math.BigDecimal;

public class GetTerminalIdMessage extends RequestTransactionMessage {

    private static final int SEQUENCE_NUMBER = 0;

    public GetTerminalIdMessage() {
        super(SEQUENCE_NUMBER, TransactionType.GET_TERMINAL_ID, PrinterFlag.PRINTED_BY_ECR, BigDecimal.ONE);
    }
}
