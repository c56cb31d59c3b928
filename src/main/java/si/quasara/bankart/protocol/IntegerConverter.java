/*
 * Converts integers as unpadded decimal text in both directions. Any text longer than length is
 * rejected with AssertionError.
 */
package si.quasara.bankart.protocol;

public class IntegerConverter implements FieldConverter<Integer> {

    private int length;

    public IntegerConverter(int maxLength) {
        this.length = maxLength;
    }

    @Override
    public byte[] getBytes(Integer value) {

        // A minus sign counts toward the length, so -5 needs a length of 2.
        checkLength(String.valueOf(value));

        return String.valueOf(value).getBytes(Message.CHARSET);
    }

    @Override
    public Integer getValue(byte[] bytes) {

        String string = new String(bytes, Message.CHARSET);

        checkLength(string);

        // Empty or non-digit input throws NumberFormatException.
        return Integer.parseInt(string);
    }

    private void checkLength(String string) {
        if (string.length() > length) {
            throw new AssertionError("Value too long.");
        }
    }
}
