package si.quasara.bankart;

import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.HexUtil;
import com.payneteasy.tlv.IBerTlvLogger;

public class EmvData {

	/**
	 * Reports debug as disabled and drops messages, so parsing logs nothing.
	 */
	private final static IBerTlvLogger LOG = new IBerTlvLogger() {
		@Override
		public boolean isDebugEnabled() {
			return false;
		}

		@Override
		public void debug(String s, Object... objects) {}
	};

	private final BerTlvs tlvs;

	public EmvData(String tlv) {
		byte[] bytes = HexUtil.parseHex(tlv);
		BerTlvParser parser = new BerTlvParser(LOG);
		// The whole decoded input is parsed once here; every getter reads this result.
		tlvs = parser.parse(bytes, 0, bytes.length);
	}

	/**
	 * Get AID from a dedicated file name.
	 *
	 * @return the aid value or empty string
	 */
	public String getAid() {
		return getStringOrEmpty(EmvTag.DEDICATED_FILE_NAME);
	}

	/**
	 * Get TVR from the terminal verification results.
	 *
	 * @return the tvr value or empty string
	 */
	public String getTvr() {
		return getStringOrEmpty(EmvTag.TERMINAL_VERIFICATION_RESULTS);
	}

	/**
	 * Get TSI.
	 *
	 * @return the tsi value or empty string
	 */
	public String getTsi() {
		return getStringOrEmpty(EmvTag.TSI);
	}

	/**
	 * Get CVMR from a cardholder verification method results.
	 *
	 * @return the cvmr value or empty string
	 */
	public String getCvmr() {
		return getStringOrEmpty(EmvTag.CVM_RESULTS);
	}

	/**
	 * Get APN from the application preferred name.
	 *
	 * @return the apn value or empty string
	 */
	public String getApn() {
		return getStringOrEmpty(EmvTag.APPLICATION_PREFERRED_NAME);
	}

	/**
	 * Get application cryptogram.
	 *
	 * @return the application cryptogram value or empty string
	 */
	public String getApplicationCryptogram() {
		return getStringOrEmpty(EmvTag.APPLICATION_CRYPTOGRAM);
	}

	/**
	 * Get cryptogram information data.
	 *
	 * @return the cryptogram type, or null if absent or unknown
	 */
	public CryptogramType getCryptogramInformationData() {
		String hex = getStringOrEmpty(EmvTag.CRYPTOGRAM_INFORMATION_DATA);
		// Null when the tag is absent or its value is not a listed type, e.g. "80" gives ARQC.
		return hex == null || hex.isEmpty() ? null : CryptogramType.forValue(hex);
	}

	private String getStringOrEmpty(EmvTag tag) {
		BerTlv instance = tlvs.find(new BerTag(tag.getType()));
		if(instance == null) {
			// A missing tag yields "" rather than null, so callers test isEmpty().
			return "";
		}
		else {
			// Tags flagged for text return decoded text; all others return the value as hex.
			return tag.isShowTextValue() ? instance.getTextValue() : instance.getHexValue();
		}
	}

}
