package si.quasara.bankart;

/** Calculate a checksum using XOR.
 *
 */
public class LrcCalculator {

	public byte calculate(byte[] data) {
		// Starting at zero, an empty array gives 0; {0x01, 0x03} gives 0x02.
		byte lrc = 0x0;
		for (byte b : data) {
			lrc ^= b;
		}

		return lrc;
	}

}
