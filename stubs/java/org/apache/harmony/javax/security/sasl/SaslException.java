/*
 * Local stand-in for the SASL exception of the old Android build of Smack, which shipped
 * javax.security.sasl under org.apache.harmony. It is not that library: Smack 4.0.7 on this host
 * throws javax.security.sasl.SaslException, an IOException, and the catch of this type in
 * LoginToXMPPAsync only compiles because this class is an IOException too. A real SASL failure
 * therefore reaches that method's IOException catch, which handles it the same way.
 */
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

public class SaslException extends IOException {

	public SaslException(String detail) {
		super(detail);
	}
}
