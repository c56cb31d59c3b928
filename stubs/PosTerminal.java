/*
 * Stand-in for the card-payment POS terminal (a device, not rebuilt here), so that the programs
 * can be tried on this machine. It speaks the wire format the library reads and writes, and
 * computes every answer from the request; the TID, MID, card and EMV values are its own.
 *
 * Start: java stubs/PosTerminal.java [port]   (listens on 127.0.0.1, port 1500 by default)
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PosTerminal {

    private static final int STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15, FS = 0x1c;

    /** Separator run after each part of a transaction answer, as the register parses it. */
    private static final int[] SEPARATORS = {2, 1, 1, 1, 1, 3, 1, 1, 1, 7, 2, 1, 1, 1, 1, 1, 1, 1};

    private static final int CANCEL_WINDOW_MS = 2000;
    private static final int ACK_TIMEOUT_MS = 5000;

    /** Completed transaction answers by sequence number. */
    private final Map<Integer, String> answers = new HashMap<>();
    private int lastTransactionNumber = 0;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1500;
        PosTerminal terminal = new PosTerminal();
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            log("POS terminal stand-in listening on 127.0.0.1:" + port);
            while (true) {
                try (Socket socket = server.accept()) {
                    log("Register connected");
                    terminal.socket = socket;
                    terminal.in = socket.getInputStream();
                    terminal.out = socket.getOutputStream();
                    terminal.serve();
                } catch (IOException e) {
                    log("Connection failed: " + e);
                }
                log("Register disconnected");
            }
        }
    }

    private void serve() throws IOException {
        String request;
        while ((request = readRequest()) != null) {
            String identifier = request.substring(0, 2);
            if ("23".equals(identifier)) {
                log("No transaction running; cancel answered");
                send("24000000");
                continue;
            }
            if (!"00".equals(identifier)) {
                log("Unknown request identifier " + identifier + ", ignored");
                continue;
            }
            // Header: identifier, terminal id, source id, sequence number, type, printer flag, cashier.
            int sequenceNumber = Integer.parseInt(request.substring(6, 10));
            int type = Integer.parseInt(request.substring(10, 12));
            String[] tags = request.substring(15).split(String.valueOf((char) FS), -1);

            String stored = answers.get(sequenceNumber);
            if (stored != null) {
                log("Sequence number " + sequenceNumber + " already completed; stored answer sent again");
                send(stored);
                continue;
            }
            if (type == 10 && !isIssued(tags[0])) {
                send("22010000UNKNOWN TRANSACTION");
                continue;
            }
            send("20010000INSERT CARD");
            if (cancelledWithin(CANCEL_WINDOW_MS)) {
                send("24000000");
                continue;
            }
            String answer = transactionAnswer(sequenceNumber, type, tags[1], tags[4]);
            answers.put(sequenceNumber, answer);
            send(answer);
        }
    }

    private boolean isIssued(String transactionToVoid) {
        if (transactionToVoid.isEmpty()) {
            return false;
        }
        int number = Integer.parseInt(transactionToVoid);
        return number >= 1 && number <= lastTransactionNumber;
    }

    /** Waits for a cancel request (23) for the given time; true when one came. */
    private boolean cancelledWithin(int millis) throws IOException {
        socket.setSoTimeout(millis);
        try {
            String request = readRequest();
            if (request != null && request.startsWith("23")) {
                log("Transaction cancelled by the register");
                return true;
            }
            log("Request during a running transaction ignored");
            return false;
        } catch (SocketTimeoutException e) {
            return false;
        } finally {
            socket.setSoTimeout(0);
        }
    }

    private String transactionAnswer(int sequenceNumber, int type, String amount, String currency) {
        int number = ++lastTransactionNumber;
        StringBuilder answer = new StringBuilder("10")
                .append("01")                                       // terminal id
                .append("00")                                       // source id
                .append(String.format("%04d", sequenceNumber))
                .append(String.format("%02d", type))
                .append(type == 96 ? "05" : "02")                   // flag: terminal id / accepted with authorization
                .append(String.format("%06d", number))
                .append("0001")                                     // batch number
                .append(new SimpleDateFormat("ddMMyyHHmmss").format(new Date()))
                .append("00");                                      // two bytes the register skips
        String[] parts = new String[SEPARATORS.length];
        Arrays.fill(parts, "");
        parts[0] = amount;
        parts[2] = currency;
        parts[4] = "411111******1111";
        parts[6] = String.format("A%05d", number);                  // authorization code
        parts[7] = "TERM0001";                                      // TID
        parts[8] = "MERCHANT0000001";                               // MID
        parts[9] = "VISA CREDIT";
        parts[10] = "APPROVED";
        parts[12] = "8407A0000000031010" + "950500000080009B02E800" + "9F34031E0300"
                + "9F120B" + hex("VISA CREDIT") + "9F2608" + String.format("%016X", (long) number) + "9F270180";
        parts[13] = "1";                                            // print signature flag
        parts[17] = "00";                                           // full response code
        for (int i = 0; i < parts.length; i++) {
            answer.append(parts[i]);
            for (int s = 0; s < SEPARATORS[i]; s++) {
                answer.append((char) FS);
            }
        }
        return answer.toString();
    }

    /** Reads the next request frame (STX STX data ETX LRC), answers ACK or NAK; null at end of stream. */
    private String readRequest() throws IOException {
        while (true) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            if (b != STX) {
                continue; // ACKs and stray bytes between frames
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            while ((b = in.read()) != ETX) {
                if (b < 0) {
                    return null;
                }
                if (b != STX || data.size() > 0) {
                    data.write(b);
                }
            }
            int lrc = in.read();
            byte[] bytes = data.toByteArray();
            String text = new String(bytes, StandardCharsets.US_ASCII);
            log("Got  " + show(text));
            if (lrc != lrc(bytes)) {
                log("Wrong LRC, NAK sent");
                out.write(NAK);
                out.flush();
                continue;
            }
            out.write(ACK);
            out.flush();
            return text;
        }
    }

    /** Sends STX data ETX LRC, then waits for the register's ACK. */
    private void send(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        out.write(STX);
        out.write(data);
        out.write(ETX);
        out.write(lrc(data));
        out.flush();
        log("Sent " + show(text));
        socket.setSoTimeout(ACK_TIMEOUT_MS);
        try {
            int b = in.read();
            log(b == ACK ? "ACK received" : "Expected ACK, got " + b);
        } catch (SocketTimeoutException e) {
            log("No ACK received");
        } finally {
            socket.setSoTimeout(0);
        }
    }

    /** XOR over the data and ETX. */
    private static int lrc(byte[] data) {
        int lrc = ETX;
        for (byte b : data) {
            lrc ^= b;
        }
        return lrc & 0xff;
    }

    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String show(String text) {
        return text.replace((char) FS, '|');
    }

    private static void log(String message) {
        System.out.println(new Date() + " - " + message);
    }
}
