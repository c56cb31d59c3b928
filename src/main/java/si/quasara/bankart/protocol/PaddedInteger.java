/*
 * Fixed-width integer field: values are written left-padded with zeros to length digits. Empty
 * input reads back as null.
 */
package si.quasara.bankart.protocol;

public class PaddedInteger implements FieldConverter<Integer> {

    private int length;

    public PaddedInteger(int length) {
        this.length = length;
    }

    @Override
    public byte[] getBytes(Integer value) {
        
        // The check runs before padding, so 123 with length 2 fails, while -5 with length 2 passes
        // and is written as "-5".
        checkLength(String.valueOf(value));
        
        // For example, length 4 and value 7 give "0007".
        return String.format("%0" + length + "d", value).getBytes(Message.CHARSET);
    }

    @Override
    public Integer getValue(byte[] bytes) {

        String string = new String(bytes, Message.CHARSET);

        // The length check runs before the empty test, so empty input reaches the null return.
        checkLength(string);

        if (string.isEmpty()) {
            return null;
        }

        return Integer.parseInt(string);
    }

    private void checkLength(String string) {
        if (string.length() > length) {
            throw new AssertionError("Value too long.");
        }
    }

}
