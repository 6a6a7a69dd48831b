/*
 * Reads a Base64 registration file from an installation, decrypts it with an embedded RSA public
 * key and parses the plaintext into five labelled fields. The constructor does all the work in
 * order: file read, key rebuild, decryption, then parse, whose result becomes status.
 * Cryptographic failures surface as RuntimeException. A decryption that succeeds but yields
 * malformed text only leaves status false.
 */
package com.dravitix.jpipe.admin;

import com.dravitix.jpipe.xml.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RegistrationInfo {
	/**
	 * Base64 form of an X.509-encoded RSA public key, which the constructor rebuilds through
	 * X509EncodedKeySpec.
	 */
	private static final String key =
		"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDIq5u5SPZjI0NoErBV2w4AQjmYydw9to7EmZQP\n"
		+ "cRZqsnzNLW5xAIiBZA/E4Aea6iZWW5WJRK5ldSPJOQ9RZu4jDDOvkMcARTBBbQXixgw++aaFqGIk\n"
		+ "tCQ4T83QnTUTNbeM3dIHZh2mXZVaoqxnlENv3NLImyDZDcvwgaMlrpspZwIDAQAB";

	/**
	 * Index order here fixes which getter returns which value, from getRegistrationType at 0 to
	 * getExpiryDate at 4. Labels must equal the text before the first colon exactly.
	 */
	private static final String[] fieldNames = {"Registration Type"
			, "Registered To"
			, "Product Name"
			, "Product Version"
			, "Expiry Date"};

	private boolean status = false;
	private String[] fieldValues = new String[fieldNames.length];

	/**
	 * Returns true only when the trimmed first line is the expected header and every field ends up
	 * non-empty. Unknown labels are skipped, and a repeated label keeps its last value. For
	 * example, '  Product Version: 2.1 ' trims, splits into 'Product Version' and ' 2.1', and
	 * stores '2.1' at index 3.
	 */
	private boolean parse(byte[] regInfo) throws IOException, FileNotFoundException {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(regInfo)));
			String line = in.readLine();
			if (line == null)
				return false;
			if (!line.trim().equals("Ferrite Registration Information"))
				return false;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				String[] pair = line.split(":", 2);
				for (int i = 0; i < fieldNames.length; i++) {
					if (fieldNames[i].equals(pair[0])) {
						fieldValues[i] = pair[1].trim();
						break;
					}
				}
			}
			for (int i = 0; i < fieldValues.length; i++) {
				if (fieldValues[i] == null)
					return false;
				if (fieldValues[i].length() == 0)
					return false;
			}
			return true;
		} finally {
			// A close failure is swallowed so it cannot replace the return value or an exception
			// already in flight.
			if (in != null) try {
				in.close();
			} catch (IOException ex) {
				// ignored
			}
		}

	}

	/**
	 * Loads the registration information for the specified installation.
	 * @param baseLocation	The installation to get the registration information for.
	 * @throws IOException	If there is an I/O exception.
	 * @throws FileNotFoundException	If the registration file can't be found.
	 */
	public RegistrationInfo(File baseLocation) throws IOException, FileNotFoundException {
		File regfile = new File(baseLocation, "etc/regInfo.txt");
		FileInputStream in = new FileInputStream(regfile);
		byte[] enc = new byte[in.available()];
		in.read(enc);
		in.close();
		byte[] keybytes = Base64.decode(key.getBytes(), 0, key.length());
		// From here on, key names this PublicKey and hides the static string field, which is why
		// the string is decoded before this declaration.
		PublicKey key = null; 
		byte[] reginfo = null;
		try {
			EncodedKeySpec keySpec = new X509EncodedKeySpec(keybytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			key = keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(Messages.getString("NoSuchAlgorithmException.1"), ex);
		} catch (InvalidKeySpecException ex) {
			throw new RuntimeException(Messages.getString("InvalidKeySpecException.1"));
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA");	// $NON-NLS-1$
			cipher.init(Cipher.DECRYPT_MODE, key);
			// The file bytes are Base64-decoded and decrypted in a single doFinal call, so the
			// whole ciphertext must fit one RSA block for this key.
			reginfo = cipher.doFinal(Base64.decode(enc, 0, enc.length));
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(Messages.getString("NoSuchAlgorithmException.2"), ex);
		} catch (NoSuchPaddingException ex) {
			throw new RuntimeException(Messages.getString("NoSuchPaddingException"), ex);
		} catch (InvalidKeyException ex) {
			throw new RuntimeException(Messages.getString("InvalidKeyException.2"), ex);
		} catch (IllegalBlockSizeException ex) {
			throw new RuntimeException(Messages.getString("IllegalBlockSizeException"), ex);
		} catch (BadPaddingException ex) {
			throw new RuntimeException(Messages.getString("BadPaddingException"), ex);
		}
		// Bad text yields status false rather than an exception. The getters then return whatever
		// fields did match, and the rest stay null.
		status = parse(reginfo);
	}

	public boolean getStatus() {
		return status;
	}

	public String getRegistrationType() {
		return fieldValues[0];
	}

	public String getRegisteredTo() {
		return fieldValues[1];
	}

	public String getProductName() {
		return fieldValues[2];
	}

	public String getProductVersion() {
		return fieldValues[3];
	}

	public String getExpiryDate() {
		return fieldValues[4];
	}
}
