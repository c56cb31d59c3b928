/*
 * Base for decoded answers, adding a display text to the identifier that Message keeps.
 */
package si.quasara.bankart.protocol;

public abstract class Response extends Message {

    private String message;

    public Response(MessageIdentifier identifier) {
        super(identifier);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
