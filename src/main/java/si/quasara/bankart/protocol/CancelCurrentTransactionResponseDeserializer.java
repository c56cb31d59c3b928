/*
 * Deserializer type for cancel-answer frames; Communication handles that answer by its identifier
 * alone and never calls this.
 */
package si.quasara.bankart.protocol;

import si.quasara.bankart.communication.ProtocolException;

public class CancelCurrentTransactionResponseDeserializer implements ResponseDeserializer<CancelCurrentTransactionResponse> {


    @Override
    public CancelCurrentTransactionResponse deserialize(byte[] message) throws ProtocolException {
        return null;
    }
}
