/*
 * Command-line tool that asks a LAN terminal about an earlier transaction, identified by its
 * sequence number. main reads the flags into a fresh instance and refuses to continue until both
 * the address and the number are set. check then connects, sends a sale request marked as a status
 * check, and prints whichever handler callback fires. Failures are printed rather than rethrown.
 */
package si.quasara.bankart.tools;

import java.io.IOException;
import java.math.BigDecimal;

import si.quasara.bankart.communication.Communication;
import si.quasara.bankart.communication.LrcException;
import si.quasara.bankart.communication.MessagesHandler;
import si.quasara.bankart.communication.ProtocolException;
import si.quasara.bankart.communication.TerminalNotRespondingException;
import si.quasara.bankart.communication.TerminalTimeOutException;
import si.quasara.bankart.protocol.ErrorMessage;
import si.quasara.bankart.protocol.HoldMessage;
import si.quasara.bankart.protocol.PrinterFlag;
import si.quasara.bankart.protocol.RequestTransactionMessage;
import si.quasara.bankart.protocol.RequestTransactionResponse;
import si.quasara.bankart.protocol.TransactionType;
import si.quasara.bankart.terminal.LanTerminal;

public class CheckTransactionStatus {
	
	private String ip;
	/**
	 * Boxed so that null means the flag was not given, which isConfigured checks.
	 */
	private Integer sequenceNumber;

	public static void main(String[] args) {
		
		CheckTransactionStatus instance = new CheckTransactionStatus();
		try {
			// Arguments are read in pairs, so an unknown flag also skips the value after it; a
			// flag given last with no value throws ArrayIndexOutOfBoundsException, which ends in
			// the usage text.
			for (int i = 0; i < args.length; i += 2) {
				String param = args[i];
				if ("-ip".equals(param)) {
					String ip = args[i + 1];
					instance.setIp(ip);
					System.out.println("Terminal IP set to " + ip);
				} else if ("-seqnumber".equals(param)) {
					// A non-numeric value throws NumberFormatException and also leads to the usage
					// text.
					int sequenceNumber = Integer.parseInt(args[i + 1]);
					instance.setSequenceNumber(sequenceNumber);
					System.out.println("Checking transaction with sequence number " + sequenceNumber);
				}
			}
			// Must pass before check, which unboxes sequenceNumber and would fail on null.
			if (!instance.isConfigured()) {
				throw new RuntimeException("Missing parameters!");
			}
			instance.check();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(
					"Usage: CheckTransactionStatus [-ip <terminal ip>] [-seqnumber <transaction sequence number>]");
			return;
		}
	}

	private void check() {
		// Only the first argument comes from the command line; the other two are fixed.
		LanTerminal terminal = new LanTerminal(ip, 1500, "TESTTID");

		try {
			terminal.connect();
			try {
				System.out.println("Terminal connected: " + terminal.isConnected());
				RequestTransactionMessage message = new RequestTransactionMessage(this.sequenceNumber.intValue(),
						TransactionType.SALE, PrinterFlag.PRINTED_BY_POS_TERMINAL, new BigDecimal("0.1"));
				// Marks the request as a status check for the given sequence number.
				message.setCheckStatusMessage(true);
				Communication communication = new Communication(message, terminal, new MessagesHandler() {

					@Override
					public void onError(ErrorMessage errorMessage) {
						System.out.println("On error message = " + errorMessage.getMessage());
					}

					@Override
					public void onSuccess(RequestTransactionResponse message) {
						System.out.println("On success transaction number = " + message.getTransactionNumber());
					}

					@Override
					public void onHold(HoldMessage holdMessage) {
						System.out.println("On hold answer = " + holdMessage.getMessage());
					}

					@Override
					public void onCancelled(String message) {
						System.out.println("On cancel message = " + message);
					}
				});

				// Results arrive only through the handler's callbacks; nothing is returned here.
				communication.start();
			} catch (TerminalTimeOutException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (LrcException e) {
				e.printStackTrace();
			} catch (TerminalNotRespondingException e) {
				e.printStackTrace();
			} finally {
				// Runs whether the exchange completes or throws one of the caught terminal
				// exceptions.
				terminal.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isConfigured() {
		// True only after both setters have been called.
		return (this.ip != null && this.sequenceNumber != null);
		
	}
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
