/*
 * Maps the numeric outcome codes of a transaction answer to named constants, with forValue as the
 * reverse lookup.
 */
package si.quasara.bankart.protocol;

import java.util.HashMap;
import java.util.Map;

public enum TransactionFlag implements ValuedEnum<Integer> {

    ERROR_IN_REQUEST_MESSAGE(0),

    TRANSACTION_ACCEPTED_WITHOUT_AUTHORIZATION(1),

    TRANSACTION_ACCEPTED_WITH_AUTHORIZATION(2),

    TRANSACTION_REFUSED(4),

    TERMINAL_ID(5),

    COMMUNICATION_ERROR(6),

    SLEEP_MODE(7);

    private static final Map<Integer, TransactionFlag> BY_VALUE = new HashMap<>();

    static {
        for (TransactionFlag type : TransactionFlag.values()) {
            BY_VALUE.put(type.getValue(), type);
        }
    }

    private int value;

    TransactionFlag(int value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return this.value;
    }

    /**
     * Returns null for any code with no constant, such as 3 or 8.
     */
    public static TransactionFlag forValue(int value) {
        return BY_VALUE.get(value);
    }

}
