/*
 * Drives Communication over a LanTerminal connected to a ScriptedPeer on the loopback address,
 * checking both the bytes the register sends and the handler calls that the answers produce. Each
 * test builds a request message and gives the peer a script of frames to answer with. run() then
 * starts the exchange and rethrows any failure from the peer's thread. The handler appends to
 * calls in arrival order, so a test can check which of hold, error, success or cancel came, and in
 * what order.
 */
package si.quasara.bankart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static si.quasara.bankart.ScriptedPeer.frame;
import static si.quasara.bankart.ScriptedPeer.request;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import si.quasara.bankart.communication.Communication;
import si.quasara.bankart.communication.LrcException;
import si.quasara.bankart.communication.MessagesHandler;
import si.quasara.bankart.communication.ProtocolException;
import si.quasara.bankart.communication.TerminalNotRespondingException;
import si.quasara.bankart.protocol.CancelCurrentTransactionMessage;
import si.quasara.bankart.protocol.ErrorMessage;
import si.quasara.bankart.protocol.GetTerminalIdMessage;
import si.quasara.bankart.protocol.HoldMessage;
import si.quasara.bankart.protocol.PrinterFlag;
import si.quasara.bankart.protocol.RequestMessage;
import si.quasara.bankart.protocol.RequestTransactionMessage;
import si.quasara.bankart.protocol.RequestTransactionResponse;
import si.quasara.bankart.protocol.TransactionFlag;
import si.quasara.bankart.protocol.TransactionType;
import si.quasara.bankart.terminal.LanTerminal;
import si.quasara.bankart.tools.CheckTransactionStatus;

/**
 * The jobs through Communication over a real LanTerminal, and the rules they rest on.
 */
public class CommunicationTest {

    /**
     * Seventeen separators, which every request in these tests ends with after the currency field.
     */
    private static final String SEPARATORS_TO_TAG_21 = "|||||||||||||||||";

    /**
     * Holds the DEDICATED_FILE_NAME, APPLICATION_PREFERRED_NAME and CRYPTOGRAM_INFORMATION_DATA
     * tags, each as tag, length and value in hex; the sale test expects them back as AID, APN and
     * ARQC.
     */
    private static final String EMV = "8407A0000000031010" + "9F120B5649534120435245444954" + "9F270180";

    /** A transaction answer laid out as RequestTransactionResponseDeserializer reads it. */
    private static final String ANSWER = "10" + "01" + "02" + "0007" + "01" + "02" + "000042" + "0003"
            + "171226103000" + "00" + "1235|||978||4111******1111||||A1B2C3|TID00001|MID000000000001|MASTERCARD"
            + "|||||||THANK YOU|||" + EMV + "|0||||00|";

    /**
     * Communication and the peer block on sockets, so a protocol mix-up fails the test here
     * instead of hanging the build.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(20);

    private ScriptedPeer peer;

    /** Records the handler calls in order. */
    private final List<Object> calls = new ArrayList<>();

    /**
     * Hold, error and cancel are recorded as strings and success as the response object itself, so
     * one list shows both the kind and the order of the calls.
     */
    private final MessagesHandler handler = new MessagesHandler() {
        @Override
        public void onError(ErrorMessage response) {
            calls.add("error " + response.getMessage());
        }

        @Override
        public void onSuccess(RequestTransactionResponse response) {
            calls.add(response);
        }

        @Override
        public void onHold(HoldMessage response) {
            calls.add("hold " + response.getMessage());
        }

        @Override
        public void onCancelled(String s) {
            calls.add("cancelled");
        }
    };

    /**
     * Closes the terminal, the listening socket and the accepted socket after each test, so a
     * failing test does not leave them open.
     */
    @After
    public void closePeer() throws Exception {
        if (peer != null) {
            peer.close();
        }
    }

    /**
     * The peer is made first so its thread is already accepting when connect() runs; start()
     * returns when the exchange ends, and finish() then surfaces assertion errors raised inside
     * the script.
     */
    private void run(RequestMessage message, ScriptedPeer.Script script) throws Throwable {
        peer = new ScriptedPeer(script);
        new Communication(message, peer.connect(), handler).start();
        peer.finish();
    }

    @Test
    public void saleSendsTheFrameAndDecodesHoldAndAnswer() throws Throwable {
        // The amount 12.345 is rounded half up and sent without a point as 1235; the peer
        // acknowledges the request, then sends a hold frame and the answer, each of which must be
        // acknowledged.
        run(new RequestTransactionMessage(7, TransactionType.SALE, PrinterFlag.PRINTED_BY_ECR, new BigDecimal("12.345")),
                p -> p.answer(frame("20000000INSERT CARD"), frame(ANSWER)));

        // Reading the sent header: 00, 00, 00, sequence 0007, type 01, then 000, where
        // PRINTED_BY_ECR gives the first 0; no number to void comes before the first separator,
        // then amount 1235 and currency 978.
        assertArrayEquals(request("000000000701000|1235||+0|978|" + SEPARATORS_TO_TAG_21), peer.received.get(0));
        // A hold frame is identifier 20 plus six digits, and the text after them reaches onHold.
        assertEquals("hold INSERT CARD", calls.get(0));
        RequestTransactionResponse response = (RequestTransactionResponse) calls.get(1);
        // The answer starts 10 01 02, then sequence 0007, type 01, flag 02, transaction number
        // 000042 and batch 0003; its amount field 1235 reads back as 12.35.
        assertEquals(new BigDecimal("12.35"), response.getTransactionAmount());
        assertEquals("978", response.getCurrency());
        assertEquals("TID00001", response.getTID());
        assertEquals("MID000000000001", response.getMID());
        assertEquals("4111******1111", response.getCardNumber());
        assertEquals("MASTERCARD", response.getCardCompanyName());
        assertEquals("A1B2C3", response.getAuthorizationCode());
        assertEquals("THANK YOU", response.getMessage());
        assertEquals(TransactionFlag.TRANSACTION_ACCEPTED_WITH_AUTHORIZATION, response.getTransactionFlag());
        assertEquals(TransactionType.SALE, response.getTransactionType());
        assertEquals(Integer.valueOf(7), response.getSequentialNumber());
        assertEquals(Integer.valueOf(42), response.getTransactionNumber());
        assertEquals(Integer.valueOf(3), response.getBatchNumber());
        // The answer's date field is read as day, month, two-digit year, hours, minutes and
        // seconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 10:30:00"), response.getTransactionDate());
        assertTrue(response.getPrintSignatureLine());
        assertEquals("00", response.getFullResponseCode());
        assertEquals("A0000000031010", response.getEmvData().getAid());
        assertEquals("VISA CREDIT", response.getEmvData().getApn());
        assertEquals(CryptogramType.ARQC, response.getEmvData().getCryptogramInformationData());
    }

    @Test
    public void terminalIdRequestReachesOnSuccess() throws Throwable {
        // The terminal id answer carries no amount, so its separated fields start with a separator.
        run(new GetTerminalIdMessage(), p -> p.answer(frame(ANSWER.replace("00070102", "00009605").replace("001235|", "00|"))));

        // The terminal id request has type 96 and carries 100 in its amount field.
        assertArrayEquals(request("000000000096000|100||+0|978|" + SEPARATORS_TO_TAG_21), peer.received.get(0));
        RequestTransactionResponse response = (RequestTransactionResponse) calls.get(0);
        assertEquals(TransactionFlag.TERMINAL_ID, response.getTransactionFlag());
        assertEquals(TransactionType.GET_TERMINAL_ID, response.getTransactionType());
        // An amount field that is empty reads as 0.00, not null.
        assertEquals(new BigDecimal("0.00"), response.getTransactionAmount());
        assertEquals("978", response.getCurrency());
        assertEquals("TID00001", response.getTID());
        assertEquals("00", response.getFullResponseCode());
    }

    @Test
    public void voidCarriesTheNumberToVoidAndErrorReachesOnError() throws Throwable {
        run(new RequestTransactionMessage(8, TransactionType.VOID_TRANSACTION, PrinterFlag.PRINTED_BY_POS_TERMINAL, 42,
                new BigDecimal("12.35")), p -> p.answer(frame("22000000NO SUCH TRANSACTION")));

        // The number to void, 42, is sent zero-padded to six digits where a sale leaves that field
        // empty, and PRINTED_BY_POS_TERMINAL makes the flag digit 1.
        assertArrayEquals(request("000000000810100000042|1235||+0|978|" + SEPARATORS_TO_TAG_21), peer.received.get(0));
        // An identifier 22 frame goes only to onError, with no hold before it.
        assertEquals(Arrays.asList("error NO SUCH TRANSACTION"), calls);
    }

    @Test
    public void statusCheckGivesTheStoredAnswer() throws Throwable {
        // When the peer answers a status check with a full answer, it reaches onSuccess like a new
        // sale.
        run(statusCheck(), p -> p.answer(frame(ANSWER)));

        assertEquals(Integer.valueOf(42), ((RequestTransactionResponse) calls.get(0)).getTransactionNumber());
    }

    @Test
    public void statusCheckOfUnknownTransactionCancelsIt() throws Throwable {
        // A hold in answer to a status check means the terminal is starting a new transaction, so
        // the register sends a cancel and reports the check as cancelled.
        run(statusCheck(), p -> {
            p.answer(frame("20000000INSERT CARD"));
            p.answer(frame("24000000"));
        });

        assertEquals(Arrays.asList("cancelled"), calls);
        // The cancel is the second frame the register sends, after the status request.
        assertArrayEquals(request("23000000"), peer.received.get(1));
    }

    @Test
    public void statusCheckOfUnknownTransactionEndsCancelledWhenTheCancelGetsNoAnswer() throws Throwable {
        run(statusCheck(), p -> {
            p.answer(frame("20000000INSERT CARD"));
            // The peer acknowledges the cancel but never answers it; the outcome must still be
            // onCancelled, and only once.
            p.readFrame();
            p.send(ScriptedPeer.ACK);
        });

        assertEquals(Arrays.asList("cancelled"), calls);
    }

    private static RequestTransactionMessage statusCheck() {
        RequestTransactionMessage message = new RequestTransactionMessage(7, TransactionType.SALE,
                PrinterFlag.PRINTED_BY_POS_TERMINAL, new BigDecimal("0.1"));
        // This flag makes the message a status check of sequence 7 instead of a new sale of 0.1.
        message.setCheckStatusMessage(true);
        return message;
    }

    @Test
    public void cancelCurrentTransactionEndsOnItsAnswer() throws Throwable {
        run(new CancelCurrentTransactionMessage(), p -> p.answer(frame("24000000")));

        assertArrayEquals(request("23000000"), peer.received.get(0));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void checkTransactionStatusWithoutSequenceNumberPrintsUsage() {
        // System.out is swapped so the usage text can be read, and restored in finally so a
        // failure does not leave later tests writing into the buffer.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // No sequence number is given, only the ip option.
            CheckTransactionStatus.main(new String[]{"-ip", "127.0.0.1"});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("Usage: CheckTransactionStatus [-ip <terminal ip>]"));
    }

    @Test(expected = ProtocolException.class)
    public void nakGivesProtocolException() throws Throwable {
        // A NAK instead of an ACK to the request ends start() with ProtocolException.
        run(new CancelCurrentTransactionMessage(), p -> {
            p.readFrame();
            p.send(ScriptedPeer.NAK);
        });
    }

    @Test
    public void noAckGivesTerminalNotRespondingAfterTheRetries() throws Throwable {
        // The script reads the request and then stays silent, so no ACK ever comes.
        peer = new ScriptedPeer(p -> p.readFrame());
        Communication communication = new Communication(new CancelCurrentTransactionMessage(), peer.connect(), handler);
        // With these arguments start() gives up after a short wait.
        assertThrows(TerminalNotRespondingException.class, () -> communication.start(1, 200));
        peer.finish();
        // Exactly one copy of the request reached the peer before the exception.
        assertEquals(1, peer.received.size());
    }

    @Test(expected = LrcException.class)
    public void answerWithWrongLrcGivesLrcException() throws Throwable {
        byte[] corrupt = frame("24000000");
        // Changing the last byte breaks the XOR check over text and ETX that frame() computed.
        corrupt[corrupt.length - 1]++;
        run(new CancelCurrentTransactionMessage(), p -> {
            p.readFrame();
            p.send(ScriptedPeer.ACK);
            p.send(corrupt);
        });
    }

    @Test
    public void unconnectedTerminalIsRefused() {
        // The LanTerminal is built but never connected, so start() refuses it before sending
        // anything.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> new Communication(
                new CancelCurrentTransactionMessage(), new LanTerminal("127.0.0.1", 1500, "TESTTID"), handler).start());
        assertEquals("Please connect terminal first.", refused.getMessage());
    }

    @Test
    public void waitForMessageHandsOnlyTheLastFrameOfARead() throws Throwable {
        byte[] first = frame("20000000FIRST");
        byte[] last = frame("22000000LAST");
        // ACK followed by two frames, sent in one write so that they can arrive in a single read.
        byte[] all = new byte[1 + first.length + last.length];
        all[0] = ScriptedPeer.ACK;
        System.arraycopy(first, 0, all, 1, first.length);
        System.arraycopy(last, 0, all, 1 + first.length, last.length);
        peer = new ScriptedPeer(p -> p.send(all));
        LanTerminal terminal = peer.connect();
        List<byte[]> handed = new ArrayList<>();
        terminal.addOnDataReceivedListener(handed::add);
        // Waiting for the script here means every byte has been sent before waitForMessage reads.
        peer.finish();

        // The argument is an absolute time, two seconds from now.
        terminal.waitForMessage(System.currentTimeMillis() + 2000);

        // The listener gets the last frame only; the first frame in the same read is dropped.
        assertEquals(1, handed.size());
        assertArrayEquals(last, handed.get(0));
    }
}
