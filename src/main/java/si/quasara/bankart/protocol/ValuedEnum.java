/*
 * Lets an enum report the value it is encoded as.
 */
package si.quasara.bankart.protocol;

public interface ValuedEnum<TYPE> {
    TYPE getValue();
}
