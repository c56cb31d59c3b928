/*
 * Compares a frame's last byte with the LrcCalculator result over the bytes between its first and
 * last, so frames shorter than two bytes make copyOfRange throw.
 */
package si.quasara.bankart.terminal;

import java.util.Arrays;

import si.quasara.bankart.LrcCalculator;

public class LrcValidator {

    public boolean isLrcValid(byte[] message) {
        byte[] messageWithEtx = Arrays.copyOfRange(message, 1, message.length - 1);
        byte lrc = new LrcCalculator().calculate(messageWithEtx);
        return message[message.length - 1] == lrc;
    }

}
