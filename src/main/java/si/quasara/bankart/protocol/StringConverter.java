/*
 * Converts strings to and from bytes in Message.CHARSET and rejects values longer than maxLength.
 */
package si.quasara.bankart.protocol;

public class StringConverter implements FieldConverter<String> {

    private int maxLength;

    public StringConverter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public byte[] getBytes(String value) {
        checkLength(value);
        return value.getBytes(Message.CHARSET);
    }
    
    @Override
    public String getValue(byte[] bytes) {
        String value = new String(bytes, Message.CHARSET);
        checkLength(value);
        return value;
    }
    
    /**
     * The length is counted in chars, not encoded bytes; an overlong value raises AssertionError,
     * which is an Error rather than an exception.
     */
    private void checkLength(String value) {
        if (value.length() > maxLength) {
            throw new AssertionError("String value too long.");
        }
    }
    
}
