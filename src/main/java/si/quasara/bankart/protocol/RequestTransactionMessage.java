/*
 * Builds the byte payload of a transaction request. The constructors store a sequence number,
 * transaction type, printer flag, an optional number of a transaction to void and an optional
 * amount. getData writes fixed header fields, then 22 tagged fields (tags 0 to 21). Each tag is
 * closed by FIELD_SEPARATOR even when it is empty, so every tag keeps its position. The
 * check-status flag and the getters serve callers and do not change the encoded bytes.
 */
package si.quasara.bankart.protocol;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

import si.quasara.bankart.ByteBufferUtils;

public class RequestTransactionMessage extends RequestMessage {

    /**
     * Sent as 0 in the header, as are SOURCE_ID and CASHIER_ID.
     */
    private static final int TERMINAL_ID = 0;

    private static final int SOURCE_ID = 0;

    private static final int CASHIER_ID = 0;

    /**
     * Written into tag 3, and only when an amount is present.
     */
    private static final String AMOUNT_EXPONENT = "+0";

    /**
     * Like AMOUNT_EXPONENT, this is only sent alongside an amount, in tag 4.
     */
    private static final String AMOUNT_ISO_CURRENCY = "978";

    private int sequenceNumber;
    private TransactionType transactionType;
    private PrinterFlag printerFlag;
    /**
     * Null unless a void number was passed; when it is null, tag 0 is sent empty.
     */
    private Integer transactionToVoidNumber;

    /**
     * When null, tags 1, 3 and 4 are all sent empty, so amount, exponent and currency appear
     * together or not at all.
     */
    private BigDecimal transactionAmount;

    /**
     * getData never reads this; it is only handed back to callers through isCheckStatusMessage.
     */
    private boolean isCheckStatusMessage = false;

    public RequestTransactionMessage(int sequenceNumber, TransactionType transactionType, PrinterFlag printerFlag,
                                     BigDecimal transactionAmount) {
        // Passes null as the void number, so tag 0 stays empty.
        this(sequenceNumber, transactionType, printerFlag, null, transactionAmount);
    }

    public RequestTransactionMessage(int sequenceNumber, TransactionType transactionType, PrinterFlag printerFlag,
                                     Integer transactionToVoidNumber, BigDecimal transactionAmount) {
        super(MessageIdentifier.TRANSACTION);
        this.sequenceNumber = sequenceNumber;
        this.transactionType = transactionType;
        this.printerFlag = printerFlag;
        this.transactionToVoidNumber = transactionToVoidNumber;
        this.transactionAmount = transactionAmount;
    }

    @Override
    public byte[] getData() {
        // The capacity MAX_DATA_LENGTH comes from the superclass, and writing past it throws
        // BufferOverflowException.
        ByteBuffer bbuf = ByteBuffer.allocate(MAX_DATA_LENGTH);
        // The header order is identifier, terminal, source, sequence number, type, printer flag,
        // cashier, and each value is encoded by its own Field.
        bbuf.put(Field.IDENTIFIER.getBytes(getIdentifier().getValue()));
        bbuf.put(Field.TERMINAL_ID.getBytes(TERMINAL_ID));
        bbuf.put(Field.SOURCE_ID.getBytes(SOURCE_ID));
        bbuf.put(Field.SEQUENTIAL_NUMBER.getBytes(this.sequenceNumber));
        bbuf.put(Field.TRANSACTION_TYPE.getBytes(this.transactionType.getValue()));
        bbuf.put(Field.PRINTER_FLAG.getBytes(this.printerFlag.getValue()));
        bbuf.put(Field.CASHIER_ID.getBytes(CASHIER_ID));

        // Tag 0
        if (this.transactionToVoidNumber != null) {
            bbuf.put(Field.TRANSACTION_TO_VOID_NUMBER.getBytes(this.transactionToVoidNumber));
        }
        bbuf.put(FIELD_SEPARATOR); // End tag 0

        // Tag 1
        if (this.transactionAmount != null) {
            bbuf.put(Field.TRANSACTION_AMOUNT.getBytes(this.transactionAmount));
        }
        bbuf.put(FIELD_SEPARATOR); // End tag 1

        // Tag 2
        bbuf.put(FIELD_SEPARATOR); // End tag 2

        // Tag 3
        if (this.transactionAmount != null) {
            bbuf.put(Field.AMOUNT_EXPONENT.getBytes(AMOUNT_EXPONENT));
        }
        bbuf.put(FIELD_SEPARATOR); // End tag 3

        // Tag 4
        if (this.transactionAmount != null) {
            bbuf.put(Field.CURRENCY_CODE.getBytes(AMOUNT_ISO_CURRENCY));
        }
        bbuf.put(FIELD_SEPARATOR); // End tag 4

        // Tags 5-17
        bbuf.put(FIELD_SEPARATOR); // End tag 5
        bbuf.put(FIELD_SEPARATOR); // End tag 6
        bbuf.put(FIELD_SEPARATOR); // End tag 7
        bbuf.put(FIELD_SEPARATOR); // End tag 8
        bbuf.put(FIELD_SEPARATOR); // End tag 9
        bbuf.put(FIELD_SEPARATOR); // End tag 10
        bbuf.put(FIELD_SEPARATOR); // End tag 11
        bbuf.put(FIELD_SEPARATOR); // End tag 12
        bbuf.put(FIELD_SEPARATOR); // End tag 13
        bbuf.put(FIELD_SEPARATOR); // End tag 14
        bbuf.put(FIELD_SEPARATOR); // End tag 15
        bbuf.put(FIELD_SEPARATOR); // End tag 16
        bbuf.put(FIELD_SEPARATOR); // End tag 17

        // Tags 18-21
        bbuf.put(FIELD_SEPARATOR); // End tag 18
        bbuf.put(FIELD_SEPARATOR); // End tag 19
        bbuf.put(FIELD_SEPARATOR); // End tag 20
        bbuf.put(FIELD_SEPARATOR); // End tag 21

        // Hands the partly filled buffer to ByteBufferUtils.trim to produce the returned array.
        return ByteBufferUtils.trim(bbuf);
    }

    public boolean isCheckStatusMessage() {
        return isCheckStatusMessage;
    }

    public void setCheckStatusMessage(boolean checkStatusMessage) {
        isCheckStatusMessage = checkStatusMessage;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public PrinterFlag getPrinterFlag() {
        return this.printerFlag;
    }

    /**
     * True only for VOID_TRANSACTION; CANCEL_PREVIOUS_TRANSACTION gives false.
     */
    public boolean isVoid() {
        return this.transactionType == TransactionType.VOID_TRANSACTION;
    }

}
