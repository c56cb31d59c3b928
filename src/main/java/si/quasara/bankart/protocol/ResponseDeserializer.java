/*
 * Contract for turning raw answer bytes into a typed Response subclass.
 */
package si.quasara.bankart.protocol;

import si.quasara.bankart.communication.ProtocolException;

public interface ResponseDeserializer<TYPE extends Response> {
     TYPE deserialize(byte[] message) throws ProtocolException;
}
