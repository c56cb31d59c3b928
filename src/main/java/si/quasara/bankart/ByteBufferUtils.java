/*
 * Copies the bytes from index zero up to the buffer's current position into a new byte array.
 */
package si.quasara.bankart;

import java.nio.ByteBuffer;

public class ByteBufferUtils {

	public synchronized static byte[] trim(ByteBuffer bbuf) {
        int length = bbuf.position();
        byte[] data = new byte[length];
        // Rewinds to zero so the read starts at the front; afterwards the position is back at
        // length.
        bbuf.position(0);
        bbuf.get(data,0, length);
        return data;
    }
	
}
