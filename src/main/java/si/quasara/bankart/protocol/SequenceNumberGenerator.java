/*
 * Source of successive int values; implementations define the numbering.
 */
package si.quasara.bankart.protocol;

public interface SequenceNumberGenerator {
    
    int getNextNumber();
    
}
