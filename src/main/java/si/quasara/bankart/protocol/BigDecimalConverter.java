/*
 * Converts amounts to and from digit strings counted in hundredths, with no decimal point.
 */
package si.quasara.bankart.protocol;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalConverter implements FieldConverter<BigDecimal> {

    private int maxLength;

    public BigDecimalConverter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public byte[] getBytes(BigDecimal value) {


        // Rounds half-up to two decimals and then removes the point; for example, 12.345 becomes
        // 12.35 and then "1235", and -1.5 becomes "-150".
        BigDecimal roundedValue = value.setScale(2, RoundingMode.HALF_UP);

        String stringValue = String.valueOf(roundedValue).replaceAll("\\.", "");


        // maxLength counts characters after the point is removed; with 12, the largest amount is
        // 9999999999.99.
        if (stringValue.length() > maxLength) {
            throw new AssertionError("String representation of big decimal value too long.");
        }

        return stringValue.getBytes(Message.CHARSET);
    }

    @Override
    public BigDecimal getValue(byte[] bytes) {
        String string = new String(bytes, Message.CHARSET);

        // Scales to two decimals and then divides by 100 at that scale: "1235" becomes 1235.00 and
        // then 12.35.
        return new BigDecimal(string)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .divide(new BigDecimal(100), BigDecimal.ROUND_HALF_UP);
    }
}
