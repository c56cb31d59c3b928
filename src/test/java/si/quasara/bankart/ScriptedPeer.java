package si.quasara.bankart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.bankart.terminal.LanTerminal;

/**
 * A terminal peer for the tests on 127.0.0.1: it runs a script on its own thread, records every
 * frame it gets and sends the bytes the script gives it. In frame texts '|' stands for the field
 * separator 28.
 */
public class ScriptedPeer implements AutoCloseable {

    public static final byte ACK = 6;
    public static final byte NAK = 0x15;

    public interface Script {
        void run(ScriptedPeer peer) throws Exception;
    }

    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    private final Thread thread;
    private volatile Throwable failure;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private LanTerminal terminal;

    public ScriptedPeer(final Script script) throws IOException {
        thread = new Thread(() -> {
            try {
                socket = server.accept();
                socket.setSoTimeout(5000);
                in = socket.getInputStream();
                out = socket.getOutputStream();
                script.run(this);
            } catch (Throwable e) {
                failure = e;
            }
        });
        thread.start();
    }

    /** A LanTerminal connected to this peer. */
    public LanTerminal connect() throws IOException {
        terminal = new LanTerminal("127.0.0.1", server.getLocalPort(), "TESTTID");
        terminal.connect();
        return terminal;
    }

    /** STX, the text, ETX and the LRC over text and ETX: a frame as the terminal sends it. */
    public static byte[] frame(String text) {
        byte[] data = text.replace('|', (char) 28).getBytes();
        byte[] frame = new byte[data.length + 3];
        frame[0] = 2;
        System.arraycopy(data, 0, frame, 1, data.length);
        frame[data.length + 1] = 3;
        for (int i = 1; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    /** A frame as the register sends it, with two STX. */
    public static byte[] request(String text) {
        byte[] frame = frame(text);
        byte[] request = new byte[frame.length + 1];
        request[0] = 2;
        System.arraycopy(frame, 0, request, 1, frame.length);
        return request;
    }

    /** Reads and records one frame: up to ETX and the LRC byte after it, skipping bytes before STX. */
    public byte[] readFrame() throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != 2) {
            if (b < 0) {
                throw new IOException("Connection closed");
            }
        }
        do {
            frame.write(b);
        } while ((b = in.read()) != 3);
        frame.write(b);
        frame.write(in.read());
        received.add(frame.toByteArray());
        return frame.toByteArray();
    }

    public void send(byte... bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    /** Reads a request, acknowledges it, then sends each frame and waits for its ACK. */
    public void answer(byte[]... frames) throws Exception {
        readFrame();
        send(ACK);
        for (byte[] frame : frames) {
            send(frame);
            if (in.read() != ACK) {
                throw new AssertionError("Register did not acknowledge the frame");
            }
        }
    }

    /** Waits for the script to end and rethrows what failed in it. */
    public void finish() throws Throwable {
        thread.join(5000);
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public void close() throws IOException {
        if (terminal != null && terminal.isConnected()) {
            terminal.close();
        }
        server.close();
        if (socket != null) {
            socket.close();
        }
    }
}
