/*
 * Writes and reads dates as text through a SimpleDateFormat. The default pattern ddMMyyHHmmss
 * gives 12 digits with a two-digit year.
 */
package si.quasara.bankart.protocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter implements FieldConverter<Date> {

    /**
     * A single instance is shared by every converter built with the no-argument constructor.
     */
    private static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat("ddMMyyHHmmss");

    private SimpleDateFormat dateFormat;

    public DateConverter() {
        this(DEFAULT_FORMAT);
    }

    public DateConverter(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public byte[] getBytes(Date value) {
        return dateFormat.format(value).getBytes(Message.CHARSET);
    }

    @Override
    public Date getValue(byte[] bytes) {
        try {
            return dateFormat.parse(new String(bytes, Message.CHARSET));
        } catch (ParseException e) {
            // ParseException is rethrown unchecked, so malformed dates surface as
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
