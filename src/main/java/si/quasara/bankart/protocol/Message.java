/*
 * Base for every frame type: it holds the message identifier and the constants shared by all
 * frames.
 */
package si.quasara.bankart.protocol;

import java.nio.charset.Charset;

public abstract class Message {

    static final byte FIELD_SEPARATOR = 0x1c;

    /**
     * serialize() rejects request data longer than this before adding any framing.
     */
    public static final int MAX_DATA_LENGTH = 832;

    /**
     * Every converter encodes and decodes text with this charset.
     */
    public static final Charset CHARSET = Charset.forName("ASCII");

    private MessageIdentifier identifier;

    public Message(MessageIdentifier identifier) {
        this.identifier = identifier;
    }

    public MessageIdentifier getIdentifier() {
        return identifier;
    }

}
