/*
 * Reads EMV data by decoding the bytes as text through a StringConverter of the same maximum
 * length and wrapping the result in EmvData; getBytes always throws.
 */
package si.quasara.bankart.protocol;

import si.quasara.bankart.EmvData;

public class EmvDataConverter implements FieldConverter<EmvData> {

    private int maxLength;

    public EmvDataConverter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public byte[] getBytes(EmvData value) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public EmvData getValue(byte[] bytes) {

        return new EmvData(new StringConverter(maxLength).getValue(bytes));
    }
}
