/*
 * Describes each protocol field by pairing a FieldConverter, which fixes its width and text form,
 * with an optional position. Fields without a position are converted directly at offsets their
 * callers choose. Fields with a position are picked from a list of parts by getValueFromParts.
 */
package si.quasara.bankart.protocol;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import si.quasara.bankart.EmvData;

public class Field<TYPE> {

    /**
     * Header fields have no orderIndex. PaddedInteger zero-pads them to their width, so
     * SEQUENTIAL_NUMBER 7 becomes "0007".
     */
    public static final Field<Integer> IDENTIFIER = new Field<>(new PaddedInteger(2));
    public static final Field<Integer> TERMINAL_ID = new Field<>(new PaddedInteger(2));
    public static final Field<Integer> SOURCE_ID = new Field<>(new PaddedInteger(2));
    public static final Field<Integer> SEQUENTIAL_NUMBER = new Field<>(new PaddedInteger(4));
    public static final Field<Integer> TRANSACTION_TYPE = new Field<>(new PaddedInteger(2));
    public static final Field<Integer> TRANSACTION_NUMBER = new Field<>(new PaddedInteger(6));
    public static final Field<Integer> TRANSACTION_FLAG = new Field<>(new PaddedInteger(2)); // Used for reversals.
    public static final Field<Integer> PRINTER_FLAG = new Field<>(new PaddedInteger(1));
    public static final Field<Integer> CASHIER_ID = new Field<>(new PaddedInteger(2));
    public static final Field<Integer> MINIMUM_INPUT_LENGTH = new Field<>(new PaddedInteger(2));
    public static final Field<Integer> MAXIMUM_INPUT_LENGTH = new Field<>(new PaddedInteger(2));
    public static final Field<Integer> MASK_INPUT_DATA = new Field<>(new PaddedInteger(1));
    public static final Field<Integer> LANGUAGE_ID = new Field<>(new PaddedInteger(2));
    public static final Field<Integer> TRANSACTION_TO_VOID_NUMBER = new Field<>(new PaddedInteger(6)); // During reversals.
    public static final Field<String> AMOUNT_EXPONENT = new Field<>(new StringConverter(2));
    public static final Field<Integer> BATCH_NUMBER = new Field<>(new PaddedInteger(4));
    /**
     * Uses the shared default pattern, which gives 12 characters.
     */
    public static final Field<Date> TRANSACTION_DATE = new Field<>(new DateConverter()); // ddMMyyHHmmss
    public static final Field<String> MESSAGE = new Field<>(new StringConverter(25));


    /**
     * The second argument is the index in the parts list. Indexes 1, 3, 11 and 14 to 16 are not
     * assigned to any field here.
     */
    public static final Field<BigDecimal> TRANSACTION_AMOUNT = new Field<>(new BigDecimalConverter(12), 0);
    public static final Field<String> CURRENCY_CODE = new Field<>(new StringConverter(3), 2);
    public static final Field<String> CARD_NUMBER = new Field<>(new StringConverter(19), 4);
    public static final Field<Date> CARD_EXPIRATION_DATE = new Field<>(new DateConverter(), 5); // ddMMyyHHmmss
    public static final Field<String> AUTHORIZATION_CODE = new Field<>(new StringConverter(6), 6);
    public static final Field<String> TID = new Field<>(new StringConverter(8), 7);
    public static final Field<String> MID = new Field<>(new StringConverter(15), 8);
    public static final Field<String> CARD_COMPANY_NAME = new Field<>(new StringConverter(16), 9); // eg. Visa Credit Card
    public static final Field<String> DISPLAY_MESSAGE = new Field<>(new StringConverter(25), 10);
    /**
     * The raw EMV text may run to 600 characters.
     */
    public static final Field<EmvData> EMV_DATA = new Field<>(new EmvDataConverter(600), 12);
    public static final Field<Integer> PRINT_SIGNATURE_LINE = new Field<>(new PaddedInteger(1), 13);
    public static final Field<String> FULL_RESPONSE_CODE = new Field<>(new StringConverter(6), 17);

    private final FieldConverter<TYPE> converter;
    /**
     * Null for fields that are not read from parts.
     */
    private final Integer orderIndex;


    /**
     * The constructors are private, so only the constants above exist.
     */
    private Field(FieldConverter<TYPE> converter) {
        this(converter, null);
    }

    private Field(FieldConverter<TYPE> converter, Integer orderIndex) {
        this.converter = converter;
        this.orderIndex = orderIndex;
    }

    public byte[] getBytes(TYPE value) {
        return converter.getBytes(value);
    }

    public TYPE getValue(byte[] bytes) {
        return converter.getValue(bytes);
    }

    /**
     * Reads the part at orderIndex; for example, CARD_NUMBER reads parts.get(4). A field without a
     * position throws AssertionError, and a list that is too short throws
     * IndexOutOfBoundsException.
     */
    public TYPE getValueFromParts(List<byte[]> parts) {

        if (orderIndex == null) {
            throw new AssertionError("OrderIndex not set on " + this);
        }

        return converter.getValue(parts.get(orderIndex));
    }
}
