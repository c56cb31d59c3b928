/*
 * Builds the request that cancels the current transaction. Its data is the identifier written as
 * the two digits "23", followed by six "0" characters.
 */
package si.quasara.bankart.protocol;

import java.nio.ByteBuffer;

import si.quasara.bankart.ByteBufferUtils;

public class CancelCurrentTransactionMessage extends RequestMessage {

    public CancelCurrentTransactionMessage() {
        super(MessageIdentifier.CANCEL_CURRENT_TRANSACTION);
    }

    @Override
    public byte[] getData() {

        // Data can be up to 832 bytes long.
        ByteBuffer bbuf = ByteBuffer.allocate(MAX_DATA_LENGTH);

        bbuf.put(Field.IDENTIFIER.getBytes(getIdentifier().getValue()));

        bbuf.put("000000".getBytes());

        return ByteBufferUtils.trim(bbuf);
    }
}
