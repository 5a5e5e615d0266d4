package til.KebiKizContents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a downloaded content file (DES) into a playable movie file. The key may be longer than
 * DES takes: its first 8 bytes are used, so an 8-byte and a 20-byte key with the same start open
 * the same file.
 */
public class FileCoder {
	private final SecretKey desKey;

	public FileCoder(SecretKeySpec key) throws Exception {
		desKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getEncoded()));
	}

	// Throws when the file can't be read or decrypted; the output may then be partly written.
	public void decrypt(File in, File out) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, desKey);
		InputStream is = new FileInputStream(in);
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[4096];
			int read;
			while((read = is.read(buffer)) != -1)
				os.write(cipher.update(buffer, 0, read));
			os.write(cipher.doFinal());
		} finally {
			is.close();
			os.close();
		}
	}
}
