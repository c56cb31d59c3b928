/*
 * Checks the building blocks that transaction answers are read with: SeparatedPartsParser
 * splitting on separator runs, the amount, padded integer and date converters, and EmvData for a
 * missing tag and an unknown cryptogram value. The bytes() helper lets each case be written with
 * '|' in place of the separator byte 28.
 */
package si.quasara.bankart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import si.quasara.bankart.communication.ProtocolException;
import si.quasara.bankart.protocol.BigDecimalConverter;
import si.quasara.bankart.protocol.DateConverter;
import si.quasara.bankart.protocol.PaddedInteger;
import si.quasara.bankart.protocol.SeparatedPartsParser;

/**
 * The parser, converter and EMV rules that the transaction answers rest on.
 */
public class ProtocolRulesTest {

    /**
     * Uses the platform default charset, which is enough for the ASCII text these tests use.
     */
    private static byte[] bytes(String text) {
        return text.replace('|', (char) 28).getBytes();
    }

    @Test
    public void separatorRuns() throws ProtocolException {
        // The runs give how many separators follow each part: 5 then two, an empty part then one,
        // A then two; B, past the end of the array, becomes the fourth part.
        List<byte[]> parts = new SeparatedPartsParser().parse(bytes("5|||A||B|"), new int[]{2, 1, 2});
        assertEquals(4, parts.size());
        assertArrayEquals(bytes("5"), parts.get(0));
        assertArrayEquals(new byte[0], parts.get(1));
        assertArrayEquals(bytes("A"), parts.get(2));
        assertArrayEquals(bytes("B"), parts.get(3));

        // After 5 a run of two is required but only one separator follows, so parsing fails.
        assertThrows(ProtocolException.class, () -> new SeparatedPartsParser().parse(bytes("5|A|"), new int[]{2, 1}));
    }

    @Test
    public void bigDecimalRoundsHalfUpAndRefusesTooLong() {
        BigDecimalConverter converter = new BigDecimalConverter(5);
        // Rounds half up to two places, giving -12.35, and writes it without a point as -1235,
        // five characters with the sign.
        assertArrayEquals(bytes("-1235"), converter.getBytes(new BigDecimal("-12.345")));
        // The text 1234.5 is read as hundredths, giving 12.345, then rounded half up to 12.35.
        assertEquals(new BigDecimal("12.35"), converter.getValue(bytes("1234.5")));
        // 1000.00 would need six characters, one more than the five allowed.
        assertThrows(AssertionError.class, () -> converter.getBytes(new BigDecimal("1000.00")));
    }

    @Test
    public void paddedIntegerPadsAndReadsEmptyAsNull() {
        PaddedInteger converter = new PaddedInteger(4);
        assertArrayEquals(bytes("0007"), converter.getBytes(7));
        assertEquals(Integer.valueOf(7), converter.getValue(bytes("0007")));
        // Empty input gives null, not 0.
        assertNull(converter.getValue(new byte[0]));
    }

    @Test
    public void dateReadsAndWritesDayMonthYearTime() {
        DateConverter converter = new DateConverter();
        Date date = converter.getValue(bytes("311226235958"));
        assertArrayEquals(bytes("311226235958"), converter.getBytes(date));
        // The deprecated Date constructor counts years from 1900 and months from zero, so 126 and
        // 11 match the two-digit year 26 and the month 12 in the text.
        assertEquals(new Date(126, 11, 31, 23, 59, 58), date);
    }

    @Test
    public void emvDataAbsentTagAndUnknownCryptogram() {
        // Only the cryptogram information data tag is present, and 55 matches no CryptogramType.
        EmvData data = new EmvData("9F270155");
        // A tag that is missing reads as an empty string, not null.
        assertEquals("", data.getTvr());
        assertNull(data.getCryptogramInformationData());
    }
}
