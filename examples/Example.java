/*
 * Runs the same key setup and round trip through two API generations, echelon and echelon2. Each
 * version obtains an ESecure and an ECipher from its factory, creates a manager key and inserts it
 * for the instance "EXAMPLE", then creates and inserts "COLUMNKEY", naming the manager inserted
 * just before it. It then encrypts TEXT with that column key and decrypts the result. Only
 * version25 calls the factory's initialize before asking for objects.
 */
import java.util.HexFormat;
import java.util.List;

/**
 * Creates and installs a manager and a COLUMNKEY certificate in each version, then encrypts and
 * decrypts a text with COLUMNKEY.
 */
public class Example {

	/**
	 * Used as both the password and its confirmation when the manager key is created, and again
	 * when it is inserted.
	 */
	private static final String PASSWORD = "Passw0rd!";

	private static final String TEXT = "Hello, Echelon";

	public static void main(String[] args) {
		// Both generations run in one process, one after the other, each printing its own block.
		version15();
		version25();
	}

	private static void version15() {
		com.daltero.crypto.echelon.ESecure secure = null;
		com.daltero.crypto.echelon.ECipher cipher = null;
		String spec = "ARIA/CBC/PKCS5PADDING";
		List manager = null;
		List column = null;

		// The factory returns Object, so each result is cast to the type that the name asks for.
		secure = (com.daltero.crypto.echelon.ESecure)com.daltero.crypto.echelon.ECipherFactory.getInstance("ESECURE");
		cipher = (com.daltero.crypto.echelon.ECipher)com.daltero.crypto.echelon.ECipherFactory.getInstance("ECIPHER");

		manager = secure.createSecretKeyMng("ECHELON_MANAGER", PASSWORD, PASSWORD, spec, "Daltero", "example", "MANAGER");
		// Element 1 of the list from createSecretKeyMng is what insertSecretKeyMng takes, as a
		// byte array; the other elements are not read here.
		secure.insertSecretKeyMng("EXAMPLE", PASSWORD, (byte[])manager.get(1), spec);
		column = secure.createSecretKey("EXAMPLE", "ECHELON_MANAGER", "COLUMNKEY", spec, "Daltero", "example", "COLUMN");
		secure.insertSecretKey("EXAMPLE", "ECHELON_MANAGER", (byte[])column.get(1), spec);

		// The decrypted text comes from a second encrypt call, not from the ciphertext that is
		// printed.
		print(com.daltero.crypto.echelon.ECipherState.getVersion(),
				cipher.encrypt("EXAMPLE", "COLUMNKEY", TEXT),
				cipher.decrypt("EXAMPLE", "COLUMNKEY", cipher.encrypt("EXAMPLE", "COLUMNKEY", TEXT)));
	}

	private static void version25() {
		com.daltero.crypto.echelon2.ESecure secure = null;
		com.daltero.crypto.echelon2.ECipher cipher = null;
		// Unlike the version 1.5 spec, this one names the key size in the algorithm part.
		String spec = "ARIA128/CBC/PKCS5Padding";
		List manager = null;
		List column = null;

		com.daltero.crypto.echelon2.ECipherFactory.initialize("ECHELON");
		secure = (com.daltero.crypto.echelon2.ESecure)com.daltero.crypto.echelon2.ECipherFactory.getInstance("ESECURE");
		cipher = (com.daltero.crypto.echelon2.ECipher)com.daltero.crypto.echelon2.ECipherFactory.getInstance("ECIPHER");

		// The echelon2 call takes one more string argument ("Manager") than the version 1.5 call
		// does.
		manager = secure.createSecretKeyMng("ECHELON_MANAGER", PASSWORD, PASSWORD, spec, "Manager", "Daltero", "example", "MANAGER");
		secure.insertSecretKeyMng("EXAMPLE", PASSWORD, (byte[])manager.get(1), spec);
		column = secure.createSecretKey("EXAMPLE", "ECHELON_MANAGER", "COLUMNKEY", spec, "Column", "Daltero", "example", "COLUMN");
		secure.insertSecretKey("EXAMPLE", "ECHELON_MANAGER", (byte[])column.get(1), spec);

		print(com.daltero.crypto.echelon2.ECipherState.getVersion(),
				cipher.encrypt("EXAMPLE", "COLUMNKEY", TEXT),
				cipher.decrypt("EXAMPLE", "COLUMNKEY", cipher.encrypt("EXAMPLE", "COLUMNKEY", TEXT)));
	}

	private static void print(String version, byte[] cipherText, byte[] plainText) {
		System.out.println(version);
		System.out.println("  text      : " + TEXT);
		System.out.println("  ciphertext: " + HexFormat.of().formatHex(cipherText));
		// The String is decoded with the platform default charset.
		System.out.println("  decrypted : " + new String(plainText));
	}
}
