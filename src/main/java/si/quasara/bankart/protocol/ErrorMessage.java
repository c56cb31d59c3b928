/*
 * Response type for error frames; Communication passes the deserialized form to onError as a final
 * answer.
 */
package si.quasara.bankart.protocol;

public class ErrorMessage extends Response {

    public ErrorMessage() {
        super(MessageIdentifier.ERROR);
    }
}
