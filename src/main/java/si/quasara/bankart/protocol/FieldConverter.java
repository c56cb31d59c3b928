/*
 * Two-way conversion between a field's typed value and its ASCII bytes.
 */
package si.quasara.bankart.protocol;

public interface FieldConverter<TYPE> {

    public byte[] getBytes(TYPE value);

    public TYPE getValue(byte[] bytes);
}
