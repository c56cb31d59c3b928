package si.quasara.bankart;

import java.util.HashMap;
import java.util.Map;

import si.quasara.bankart.protocol.ValuedEnum;

/**
 * Cryptogram type enum.
 *
 * Provides values of the cryptogram information data.
 *
 */
public enum CryptogramType implements ValuedEnum<String> {

	AAC("00"), ARQC("80"), TC("40");

	private String hex;

	CryptogramType(String hex) {
		this.hex = hex;
	}

	@Override
	public String getValue() {
		return hex;
	}

	/**
	 * Get type by value.
	 * 
	 * @param hex hex string value
	 * @return corresponding type
	 */
	public static CryptogramType forValue(String hex) {
		// Exact string match; any value other than the three listed returns null.
		return BY_HEX.get(hex);
	}

	/**
	 * Filled by the static block below, which runs after every enum constant exists.
	 */
	private static final Map<String, CryptogramType> BY_HEX = new HashMap<>();

	static {
		for (CryptogramType v : values()) {
			BY_HEX.put(v.getValue(), v);
		}
	}

}
