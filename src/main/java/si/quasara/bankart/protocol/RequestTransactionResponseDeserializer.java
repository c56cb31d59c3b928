/*
 * Decodes a transaction answer into a RequestTransactionResponse. The header is read from fixed
 * byte offsets. The rest of the message, from byte 39 up to but not including the final byte, is
 * split by SeparatedPartsParser using a pattern of separator-run lengths. Each remaining field is
 * then picked out of the resulting parts by its Field.
 */
package si.quasara.bankart.protocol;

import java.util.Arrays;
import java.util.List;

import si.quasara.bankart.communication.ProtocolException;

public class RequestTransactionResponseDeserializer implements ResponseDeserializer<RequestTransactionResponse> {

    @Override
    public RequestTransactionResponse deserialize(byte[] message) throws ProtocolException {
        RequestTransactionResponse response = new RequestTransactionResponse();
        // Skip 'identifier' field

        response.setTerminalId(Field.TERMINAL_ID.getValue(Arrays.copyOfRange(message, 3, 5)));
        response.setSourceId(Field.SOURCE_ID.getValue(Arrays.copyOfRange(message, 5, 7)));
        response.setSequentialNumber(Field.SEQUENTIAL_NUMBER.getValue(Arrays.copyOfRange(message, 7, 11)));
        response.setTransactionType(TransactionType.forValue(
                Field.TRANSACTION_TYPE.getValue(Arrays.copyOfRange(message, 11, 13))));
        response.setTransactionFlag(TransactionFlag.forValue(
                Field.TRANSACTION_FLAG.getValue(Arrays.copyOfRange(message, 13, 15))));
        response.setTransactionNumber(Field.TRANSACTION_NUMBER.getValue(Arrays.copyOfRange(message, 15, 21)));
        response.setBatchNumber(Field.BATCH_NUMBER.getValue(Arrays.copyOfRange(message, 21, 25)));
        response.setTransactionDate(Field.TRANSACTION_DATE.getValue(Arrays.copyOfRange(message, 25, 37)));
        // Bytes 37 and 38 are skipped

        byte[] separatedPartBytes = Arrays.copyOfRange(message, 39, message.length - 1);
        // Entry i is the number of consecutive separators expected after part i; the leading 2,
        // for example, means the first part must be followed by two separators.
        int[] fieldsSeparatorsPattern = {2, 1, 1, 1, 1, 3, 1,
                1, 1, 7, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        List<byte[]> parts = new SeparatedPartsParser().parse(separatedPartBytes, fieldsSeparatorsPattern);
        response.setTransactionAmount(Field.TRANSACTION_AMOUNT.getValueFromParts(parts));
        response.setCurrency(Field.CURRENCY_CODE.getValueFromParts(parts));
        response.setTID(Field.TID.getValueFromParts(parts));
        response.setMID(Field.MID.getValueFromParts(parts));
        response.setCardNumber(Field.CARD_NUMBER.getValueFromParts(parts));
        response.setCardCompanyName(Field.CARD_COMPANY_NAME.getValueFromParts(parts));
        response.setAuthorizationCode(Field.AUTHORIZATION_CODE.getValueFromParts(parts));
        response.setMessage(Field.DISPLAY_MESSAGE.getValueFromParts(parts));
        response.setEmvData(Field.EMV_DATA.getValueFromParts(parts));
        // Compares against Integer 0, so a null value or any other number gives false.
        response.setPrintSignatureLine(new Integer(0).equals(Field.PRINT_SIGNATURE_LINE.getValueFromParts(parts)));
        response.setFullResponseCode(Field.FULL_RESPONSE_CODE.getValueFromParts(parts));

        return response;
    }

}
