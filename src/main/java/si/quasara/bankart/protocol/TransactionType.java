/*
 * Lists the transaction type codes, each with a display label, and maps a code back to its
 * constant through forValue.
 */
package si.quasara.bankart.protocol;

import java.util.HashMap;
import java.util.Map;

public enum TransactionType implements ValuedEnum<Integer> {

    INIT(0, "INICIALIZACIJA"),

    SALE(1, "NAKUP"),

    REFUND(5, "DOBROPIS"),

    VOID_TRANSACTION(10, "STORNO NAKUP"),

    CANCEL_PREVIOUS_TRANSACTION(11, "STORNO PREJNSNJI NAKUP"),

    GET_TERMINAL_ID(96, "PRIDOBI ID TERMINALA");

    private static final Map<Integer, TransactionType> BY_VALUE = new HashMap<>();

    static {
        for (TransactionType type : TransactionType.values()) {
            BY_VALUE.put(type.getValue(), type);
        }
    }

    private Integer value;
    /**
     * Human-readable label returned by getPublicName.
     */
    private String publicName;

    TransactionType(Integer value, String publicName) {
        this.value = value;
        this.publicName = publicName;
    }

    @Override
    public Integer getValue() {
        return this.value;
    }

    public String getPublicName() {
        return publicName;
    }

    /**
     * Looks the code up in BY_VALUE, so 5 gives REFUND while a code with no constant, such as 2,
     * gives null.
     */
    public static TransactionType forValue(int value) {
        return BY_VALUE.get(value);
    }

}
