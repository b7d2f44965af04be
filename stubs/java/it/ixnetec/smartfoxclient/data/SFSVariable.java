// Stand-in for the SmartFox client library: a user or room variable, kept as text.
package it.ixnetec.smartfoxclient.data;

public class SFSVariable {
	private final String value;

	public SFSVariable(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
