/*
 * Splits bytes into parts at runs of FIELD_SEPARATOR, where the pattern says how many separators
 * follow each part.
 */
package si.quasara.bankart.protocol;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import si.quasara.bankart.ByteBufferUtils;
import si.quasara.bankart.communication.ProtocolException;

public class SeparatedPartsParser {

    public List<byte[]> parse(byte[] data, int[] separatorsPattern) throws ProtocolException {
        List<byte[]> parts = new ArrayList<>();

        ByteBuffer partBuffer = ByteBuffer.allocate(1010);
        ByteBuffer separatorBuffer = ByteBuffer.allocate(7);

        // In the case of data starting with a separator, assume first field contains "0"
        boolean startsWithEmptyField = data[0] == Message.FIELD_SEPARATOR;
        int fieldNumber = startsWithEmptyField ? 1 : 0;

        if (startsWithEmptyField) {
            parts.add("0".getBytes());
        }

        for (byte b : data) {
            // Parsing stops once the part count passes the pattern length, and the remaining bytes
            // are ignored.
            if (fieldNumber > separatorsPattern.length) {
                break;
            }

            if (b == Message.FIELD_SEPARATOR) {
                if (partBuffer.position() != 0) {
                    parts.add(ByteBufferUtils.trim(partBuffer));
                    partBuffer = ByteBuffer.allocate(1010);
                    fieldNumber++;
                } else {
                    int length = separatorsPattern[fieldNumber - 1];
                    // With pattern {1,1} and "A||B|", the second separator completes the run after
                    // A, so an empty part is added, giving A, empty, B.
                    if (length == separatorBuffer.position()) {
                        parts.add(new byte[0]);
                        separatorBuffer.clear();
                        fieldNumber++;
                    }
                }
                separatorBuffer.put(b);
            } else {
                if (separatorBuffer.position() != 0) {
                    int length = separatorsPattern[fieldNumber - 1];
                    // A separator run of the wrong length before data resumes raises
                    // ProtocolException.
                    if (length != separatorBuffer.position()) {
                        throw new ProtocolException();
                    }
                    separatorBuffer.clear();
                }
                partBuffer.put(b);
            }
        }

        // Bytes after the last separator are never added, because a part is only emitted at a
        // separator.
        return parts;
    }

}
