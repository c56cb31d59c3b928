package si.quasara.bankart;

/**
 * EMV tags read from the EMV data of a transaction answer.
 *
 * Values are read as hex, except where the value is text.
 */
public enum EmvTag {

	DEDICATED_FILE_NAME(false, 0x84),
	TERMINAL_VERIFICATION_RESULTS(false, 0x95),
	TSI(false, 0x9B),
	CVM_RESULTS(false, 0x9F, 0x34),
	APPLICATION_PREFERRED_NAME(true, 0x9F, 0x12),
	APPLICATION_CRYPTOGRAM(false, 0x9F, 0x26),
	CRYPTOGRAM_INFORMATION_DATA(false, 0x9F, 0x27);

	private byte[] type;
	private boolean showTextValue;

	EmvTag(boolean showTextValue, int... tagBytes) {
		this.showTextValue = showTextValue;
		this.type = new byte[tagBytes.length];
		for (int i = 0; i < tagBytes.length; i++) {
			this.type[i] = (byte) tagBytes[i];
		}
	}

	/**
	 * @return the tag's bytes, e.g. 9F 34 for CVM_RESULTS
	 */
	public byte[] getType() {
		return type.clone();
	}

	public boolean isShowTextValue() {
		return showTextValue;
	}

}
