/*
 * Reads the text of a hold frame as MESSAGE from bytes 9 to 33, cut two bytes short of the frame's
 * end. A frame shorter than 11 bytes makes copyOfRange throw IllegalArgumentException.
 */
package si.quasara.bankart.protocol;

import java.util.Arrays;

public class HoldMessageDeserializer implements ResponseDeserializer<HoldMessage> {

    @Override
    public HoldMessage deserialize(byte[] message) {

        HoldMessage response = new HoldMessage();

        response.setMessage(Field.MESSAGE.getValue(
            Arrays.copyOfRange(
                message,
                9, Math.min(message.length - 2, 34)
            )
        ));

        return response;
    }
}
