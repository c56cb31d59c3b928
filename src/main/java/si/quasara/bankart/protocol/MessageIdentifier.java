/*
 * Two-digit message type codes, with lookup from an int or from ASCII digits.
 */
package si.quasara.bankart.protocol;

import java.util.HashMap;
import java.util.Map;

public enum MessageIdentifier implements ValuedEnum<Integer> {

    TRANSACTION(0),
    TRANSACTION_ANSWER(10),
    HOLD(20),
    ERROR(22),
    CANCEL_CURRENT_TRANSACTION(23), // Byte field identifier only.
    CANCEL_CURRENT_TRANSACTION_ANSWER(24), // Byte field identifier only.
    EXTENDED_HOLD(25),
    EXTENDED_ERROR(26),
    CARD_DATA(30),
    ;


    /**
     * Filled once by the static block; every code is distinct, so no entry overwrites another.
     */
    private static final Map<Integer, MessageIdentifier> BY_VALUE = new HashMap<Integer, MessageIdentifier>();

    static {
        for (MessageIdentifier messageIdentifier : MessageIdentifier.values()) {
            BY_VALUE.put(messageIdentifier.getValue(), messageIdentifier);
        }
    }

    public static MessageIdentifier forValue(int value) {
        // Returns null for a code not listed above.
        return BY_VALUE.get(value);
    }

    public static MessageIdentifier forValue(byte[] value) {
        // Parses the bytes as decimal text, so "00" gives TRANSACTION and "24" gives
        // CANCEL_CURRENT_TRANSACTION_ANSWER. Non-digit bytes throw NumberFormatException, and an
        // unlisted number returns null.
        return BY_VALUE.get(Integer.valueOf(new String(value, Message.CHARSET)));
    }

    private int value;

    private MessageIdentifier(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return this.value;
    }
}
