/*
 * ASCII control bytes for framing; RequestMessage writes two STX bytes before the data and one ETX
 * after it.
 */
package si.quasara.bankart.communication;

public class CommunicationCharacter {

    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    public static final byte EOT = 0x04;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;


}
