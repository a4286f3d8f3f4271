// Local stand-in for the app's REST backend: the server side of the app's AES256Cipher.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding, key = SHA-256 of the key string's UTF-8 bytes, IV = 16 zero bytes,
 * standard Base64 text. Each flow of the app encrypts under its own key string, so the server
 * decrypts with the key of the flow the request belongs to.
 */
final class Aes {
	/** Key string of the sign-up screen (CreateAccount). */
	static final String SIGN_UP_KEY = "PASSWORD_KEY_PLACEHOLDER";
	/** Key string of the sign-in screen (Login); the chat password is the password under it. */
	static final String SIGN_IN_KEY = "AES_KEY_PLACEHOLDER";
	/** Key string of the change password screen. */
	static final String CHANGE_PASSWORD_KEY = "<ENCRYPTION_KEY>";
	/** Key string Matches decrypts the search documents' profile fields with. */
	static final String MATCHES_KEY = "YOUR_PROFILE_CIPHER_KEY";

	private Aes() {
	}

	static String encrypt(String keyString, String plain) throws GeneralSecurityException {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, keyString);
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The MIME decoder skips line breaks, so text a client wrapped or ended with a newline still
	 * decodes.
	 */
	static String decrypt(String keyString, String base64) throws GeneralSecurityException {
		if (base64 == null) {
			throw new GeneralSecurityException("nothing to decrypt");
		}
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, keyString);
		byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim()));
		return new String(plain, StandardCharsets.UTF_8);
	}

	/** Encrypts for a response field; the stand-in's own values always encrypt. */
	static String encryptField(String keyString, String plain) {
		if (plain == null) {
			return null;
		}
		try {
			return encrypt(keyString, plain);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String sha256Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode, String keyString) throws GeneralSecurityException {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(keyString.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return cipher;
	}
}
