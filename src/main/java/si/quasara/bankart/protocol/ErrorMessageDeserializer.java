/*
 * Takes the display text from frame bytes 9 up to 34 (exclusive), ending no later than two bytes
 * before the frame's end, which gives at most MESSAGE's 25 characters. For example, a 20-byte
 * frame yields bytes 9 to 17.
 */
package si.quasara.bankart.protocol;

import java.util.Arrays;

public class ErrorMessageDeserializer implements ResponseDeserializer<ErrorMessage> {

    @Override
    public ErrorMessage deserialize(byte[] message) {

        ErrorMessage response = new ErrorMessage();

        response.setMessage(Field.MESSAGE.getValue(
            Arrays.copyOfRange(
                message,
                9, Math.min(message.length - 2, 34)
            )
        ));

        return response;
    }
}
