/*
 * Intermediate response; outside status checks, Communication passes it to onHold and keeps
 * waiting.
 */
package si.quasara.bankart.protocol;

public class HoldMessage extends Response {

    public HoldMessage() {
        super(MessageIdentifier.HOLD);
    }
}
