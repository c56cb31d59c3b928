package si.quasara.bankart.protocol;

/**
 * Who prints?
 * Does either ECR or POS terminal print receipts?
 */
public enum PrinterFlag implements ValuedEnum<Integer> {

    /**
     * Values are single digits, which fit the one-digit PRINTER_FLAG field.
     */
    PRINTED_BY_ECR(0),
    PRINTED_BY_POS_TERMINAL(1),
    ;

    private Integer value;

    PrinterFlag(int value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }
}
