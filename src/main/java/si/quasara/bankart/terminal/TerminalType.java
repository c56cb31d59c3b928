/*
 * Connection kind each Terminal implementation reports through getType: network (LAN) or serial.
 */
package si.quasara.bankart.terminal;

public enum TerminalType {
    LAN,
    SERIAL
}
