/*
 * Turns the data that each subclass returns from getData into an outgoing frame.
 */
package si.quasara.bankart.protocol;

import java.nio.ByteBuffer;

import si.quasara.bankart.LrcCalculator;
import si.quasara.bankart.communication.CommunicationCharacter;

/**
 * Represents all messages, ECR can send to POS terminal.
 */
public abstract class RequestMessage extends Message {

    public RequestMessage(MessageIdentifier identifier) {
        super(identifier);
    }

    /**
     * The frame is STX, STX, the data, ETX and then one LRC byte. The LRC covers only the data and
     * ETX, not the STX bytes. For example, 8 data bytes make a 12-byte frame.
     */
    public byte[] serialize() {

        byte [] data = getData();

        // More than 832 bytes of data throws AssertionError before any framing is done.
        if (data.length > MAX_DATA_LENGTH) {
            throw new AssertionError("Message data to long. Max. length is " + MAX_DATA_LENGTH + ".");
        }

        ByteBuffer messageWithEtxBuffer = ByteBuffer.allocate(data.length + 1);
        messageWithEtxBuffer.put(data);
        messageWithEtxBuffer.put(CommunicationCharacter.ETX);
        // Message and ETX.
        byte [] messageWithEtx = messageWithEtxBuffer.array();

        // Two STX bytes, the data with ETX, and one LRC byte.
        ByteBuffer bbuf = ByteBuffer.allocate(2 + messageWithEtx.length + 1);

        // STX and STX
        bbuf.put(CommunicationCharacter.STX);
        bbuf.put(CommunicationCharacter.STX);
        // Message.
        bbuf.put(messageWithEtx);

        // LRC.
        bbuf.put(new LrcCalculator().calculate(messageWithEtx));

        // The buffer was sized exactly, so the backing array has no unused bytes.
        return bbuf.array();
    }

    public abstract byte[] getData();
}
