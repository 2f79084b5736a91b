/*
 * Encrypts, decrypts, moves and serves the files of a downloaded title on disk, walking its folder
 * tree recursively and picking files by extension. Two schemes share one static AES key in
 * encriptedKey: encodeFile/decodeFile use the javax Cipher and mark encrypted files by putting
 * "_<titleId>" before the extension, while concealEncryptData/concealDecryptData use Conceal's
 * Crypto with an Entity built from that same key. The key must be loaded first, by
 * readToSharedPreferences or generateKey(), or the cipher calls throw. Decrypted content is either
 * written next to the encrypted file or streamed to a WebView as a WebResourceResponse. Most
 * errors are printed and swallowed, so callers see null or unchanged files rather than exceptions.
 */
package net.dravafen.papertrell.baselibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.dravafen.papertrell.utils.BlurBuilder;

public class EncryptDecryptUtils {
	private Context mContext;
	/**
	 * Shared by every instance and by the static encodeFile/decodeFile; generateKey(),
	 * readToSharedPreferences and writeToSharedPreferences replace it, so one load serves all
	 * instances until it is replaced.
	 */
	static SecretKey encriptedKey;
	/**
	 * Used both as the Cipher transformation and as the algorithm name for SecretKeySpec and
	 * SecretKeyFactory.
	 */
	static String algorithm = "AES";
	/**
	 * Conceal engine; it stays null when the no-argument constructor is used, so the conceal
	 * methods need an instance built with a Context.
	 */
	Crypto crypto;

	public EncryptDecryptUtils(Context mContext) {
		this.mContext = mContext;
		// Conceal keeps its own key material in shared preferences through
		// SharedPrefsBackedKeyChain; encriptedKey only feeds the Entity name passed to it.
		crypto = new Crypto(new SharedPrefsBackedKeyChain(mContext),
				new SystemNativeCryptoLibrary());
	}

	public EncryptDecryptUtils() {
	}

	/**
	 * COPY is acted on only by getHtmlFiles; getMP3Files treats every operation other than ENCRYPT
	 * as a request to decrypt marked files.
	 */
	public static enum CipherOperation {
		ENCRYPT, DECRYPT, COPY
	}

	/**
	 * Walks dir depth-first over files with the listed HTML-family or .txt extensions
	 * (case-sensitive). COPY moves each into internal storage; otherwise blank.html is skipped,
	 * ENCRYPT takes names without the "_<titleId>.html" marker, and any name carrying the marker
	 * is decrypted whether opr is ENCRYPT or DECRYPT. Example with titleId 42: ENCRYPT turns
	 * ch1.html into encrypted ch1_42.html, and DECRYPT then writes plain ch1.html beside it. A dir
	 * that is not a directory makes listFiles return null; the resulting exception is caught and
	 * printed.
	 */
	public void getHtmlFiles(File dir, CipherOperation opr, String titleId) {
		try {
			File[] files = dir.listFiles();

			for (File file : files) {
				if (file.isDirectory()) {
					getHtmlFiles(file, opr, titleId);
				} else if (file.getName().endsWith(".html")
						|| file.getName().endsWith(".htm")
						|| file.getName().endsWith(".xhtml")
						|| file.getName().endsWith(".xht")
						|| file.getName().endsWith(".jhtml")
						|| file.getName().endsWith(".shtml")
						|| file.getName().endsWith(".stm")
						|| file.getName().endsWith(".shtm")
						|| file.getName().endsWith(".txt")) {

					if (opr.equals(CipherOperation.COPY)) {

						copyHTMLFiles(file, titleId);

					} else {

						if (!file.getName().equalsIgnoreCase("blank.html")) {
							if (opr.equals(CipherOperation.ENCRYPT)
									&& !file.getName().contains(
											"_" + titleId + ".html")) {

								encryptHtmlFiles(file, titleId);
							} else if (file.getName().contains(
									"_" + titleId + ".html")
									&& !file.getName().equalsIgnoreCase(
											"blank.html")) {
								decryptHtmlfiles(file, titleId);

							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decrypts the whole file in memory and writes the plain bytes under the name with
	 * "_<titleId>.html" replaced by ".html", leaving the encrypted file in place; a null from
	 * decodeFile writes nothing. Example: ch1_42.html with titleId 42 yields ch1.html in the same
	 * folder.
	 */
	private void decryptHtmlfiles(File file, String titleId) {
		byte[] encodedBytes = decodeFile(file.getAbsolutePath(), null);
		if (encodedBytes == null) {
			return;
		}

		try {

			String tempFileName = file.getName().replace(
					"_" + titleId + ".html", ".html");
			FileOutputStream fos = new FileOutputStream(new File(
					file.getParentFile() + File.separator + tempFileName));
			fos.write(encodedBytes);
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the file into a buffer sized by file.length(), encrypts it with encodeFile and
	 * overwrites the same file with the ciphertext before renaming it. Only names containing
	 * ".html" gain the "_<titleId>" marker; other extensions keep their name. With no key loaded,
	 * encodeFile throws and the exception is printed.
	 */
	public void encryptHtmlFiles(File file, String titleId) {
		int size = (int) file.length();
		byte[] bytes = new byte[size];

		try {

			BufferedInputStream bufIN = new BufferedInputStream(
					new FileInputStream(file));
			bufIN.read(bytes, 0, bytes.length);
			// The bytes pass through a String built with the platform default charset and are
			// re-encoded the same way, so what gets encrypted is that charset's round trip of the
			// text.
			String text = new String(bytes);

			byte[] filesBytes = EncryptDecryptUtils.encodeFile(text.getBytes());

			BufferedOutputStream bufOut = new BufferedOutputStream(
					new FileOutputStream(file));
			bufOut.write(filesBytes);

			String tempFileName = file.getName();
			if (!tempFileName.contains("_" + titleId + ".html")) {
				tempFileName = tempFileName.replace(".html", "_" + titleId
						+ ".html");
			}

			file.renameTo(new File(file.getParentFile() + File.separator
					+ tempFileName));
			file.delete();

			bufIN.close();
			bufOut.flush();
			bufOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes plain files left by decryption: a matched file goes only if its name contains
	 * ".html", is not blank.html and lacks the "_" + PapyrusConst.CURRENT_BOOK_ID + ".html"
	 * marker, so the current book's encrypted copies stay. This walker has no catch, so a null
	 * listing from a non-directory throws to the caller.
	 */
	public void deleteTempBookFile(File dir) {
		File[] files = dir.listFiles();

		for (File file : files) {
			if (file.isDirectory()) {
				deleteTempBookFile(file);
			} else if (file.getName().endsWith(".html")
					|| file.getName().endsWith(".htm")
					|| file.getName().endsWith(".xhtml")
					|| file.getName().endsWith(".xhtml")
					|| file.getName().endsWith(".xht")
					|| file.getName().endsWith(".jhtml")
					|| file.getName().endsWith(".shtml")
					|| file.getName().endsWith(".stm")
					|| file.getName().endsWith(".shtm")
					|| file.getName().endsWith(".txt")) {
				if (!file.getName().equalsIgnoreCase("blank.html")
						&& file.getName().contains(".html")
						&& !file.getName().contains(
								"_" + PapyrusConst.CURRENT_BOOK_ID + ".html")) {
					file.delete();
				}

			}
		}
	}

	/**
	 * Returns null when reading or decryption throws, which the decrypt helpers take as a signal
	 * to leave the files alone.
	 */
	public byte[] decodeFile(String fileName, Context mContext) {
		byte[] decodedData = null;
		try {
			decodedData = decodeFile(readFile(fileName, mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decodedData;
	}

	/**
	 * Reads the whole file with one read call into an array sized by file.length(); a missing file
	 * has length 0, so the result is then an empty array and the FileNotFoundException is only
	 * printed.
	 */
	public byte[] readFile(String encryptedFileName, Context mContext) {
		File file = new File(encryptedFileName);
		int size = (int) file.length();
		byte[] contents = new byte[size];

		try {
			BufferedInputStream buf = new BufferedInputStream(
					new FileInputStream(file));
			try {
				buf.read(contents);
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return contents;

	}

	/**
	 * Decrypts with encriptedKey and a block-sized IV built the same way as in encodeFile, so it
	 * reverses encodeFile only while the same key is loaded; a different key or altered data makes
	 * doFinal throw.
	 */
	public static byte[] decodeFile(byte[] fileData) throws Exception {

		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, encriptedKey, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));

		return cipher.doFinal(fileData);
	}

	/**
	 * Derives a key from a passphrase and salt through a PBEKeySpec with 1000 iterations and a
	 * 256-bit length, using the factory for algorithm; unlike generateKey() it does not store the
	 * result in encriptedKey.
	 */
	public static SecretKey generateKey(char[] passphraseOrPin, byte[] salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {

		SecretKeyFactory secretKeyFactory = SecretKeyFactory
				.getInstance(algorithm);
		KeySpec keySpec = new PBEKeySpec(passphraseOrPin, salt, 1000, 256);
		SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
		return secretKey;
	}

	/* Generate new key without passing any password */
	public static SecretKey generateKey() throws NoSuchAlgorithmException {

		// Creates a random 256-bit AES key and installs it as encriptedKey, replacing the key
		// every instance shares; data encrypted under the previous key cannot be decrypted until
		// that key is restored.
		SecureRandom secureRandom = new SecureRandom();
		final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		keyGenerator.init(256, secureRandom);
		encriptedKey = keyGenerator.generateKey();
		return encriptedKey;
	}

	/**
	 * Builds a SecretKeySpec from the raw bytes of encriptedKey and encrypts the whole array at
	 * once; a null encriptedKey throws here before any cipher work.
	 */
	public static byte[] encodeFile(byte[] fileData) throws Exception {

		byte[] data = encriptedKey.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(data, 0, data.length,
				algorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));

		return cipher.doFinal(fileData);
	}

	/**
	 * Generates a fresh key, installs it in encriptedKey and saves it Base64-encoded under
	 * "PapyruSkey" in the preferences file named after the package, so readToSharedPreferences
	 * finds it later. apply() writes in the background, while the in-memory key is usable at once.
	 */
	@SuppressLint("NewApi")
	private void writeToSharedPreferences(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);

		try {

			encriptedKey = EncryptDecryptUtils.generateKey();
			String secretKey = Base64.encodeToString(encriptedKey.getEncoded(),
					Base64.DEFAULT);
			prefs.edit().putString("PapyruSkey", secretKey)
					.apply();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the stored key into encriptedKey, or creates and stores one when none is saved; call
	 * it before any encrypt or decrypt method so both sides use the same key.
	 */
	public void readToSharedPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		String secretKey = prefs.getString("PapyruSkey", "");
		if (!secretKey.equalsIgnoreCase("")) {
			byte[] encodedKey = Base64.decode(secretKey, Base64.DEFAULT);
			SecretKey originalKey = new SecretKeySpec(encodedKey, 0,
					encodedKey.length, "AES");
			encriptedKey = originalKey;
		} else {
			writeToSharedPreferences(context);
		}
	}

	/**
	 * Moves one file into internal storage, keeping its path below the titleId folder. Example:
	 * /sdcard/books/42/OEBPS/ch1.html with titleId 42 splits at "42", piece 1 is
	 * "/OEBPS/ch1.html", and the file is written to <filesDir>/42/OEBPS/ch1.html before the source
	 * is deleted. split treats titleId as a regular expression, and a path without it makes index
	 * 1 throw, which is caught. mContext must come from the Context constructor.
	 */
	public void copyHTMLFiles(File file, String titleId) {
		int size = (int) file.length();
		byte[] bytes = new byte[size];

		try {
			String baseFolder = mContext.getFilesDir().getAbsolutePath();
			BufferedInputStream bufIN = new BufferedInputStream(
					new FileInputStream(file));
			bufIN.read(bytes, 0, bytes.length);
			String text = new String(bytes);

			File newFile = new File(baseFolder + File.separator + titleId
					+ file.getPath().split(titleId)[1]);
			// Parent folders are created first because FileOutputStream does not create missing
			// directories.
			File newFile1 = new File(newFile.getParent());
			newFile1.mkdirs();

			File newFile2 = new File(baseFolder + File.separator + titleId
					+ file.getPath().split(titleId)[1]);
			FileOutputStream fos = new FileOutputStream(newFile2);
			fos.write(text.getBytes());

			bufIN.close();
			fos.close();
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Picks the decryptor by substring, not by extension: any path containing ".htm" (which covers
	 * ".html" and ".xhtml") goes to decryptHtmlfiles, else a path containing ".mp3" goes to
	 * decodeMp3Files; other paths are ignored.
	 */
	public void decryptIndividualFile(String filePath, String titleId) {

		if (filePath.contains(".html") || filePath.contains(".htm")
				|| filePath.contains(".xhtml")) {
			decryptHtmlfiles(new File(filePath), titleId);
		} else if (filePath.contains(".mp3")) {
			decodeMp3Files(new File(filePath), titleId);
		}
	}

	/**
	 * Same walk as getHtmlFiles for .mp3 files: ENCRYPT encrypts names without "_<titleId>.mp3",
	 * and any name carrying that marker is decrypted whatever opr is.
	 */
	public void getMP3Files(File dir, CipherOperation opr, String titleId) {
		try {
			File[] files = dir.listFiles();

			for (File file : files) {
				if (file.isDirectory()) {
					getMP3Files(file, opr, titleId);
				} else if (file.getName().endsWith(".mp3")) {

					if (opr.equals(CipherOperation.ENCRYPT)
							&& !file.getName().contains("_" + titleId + ".mp3")) {
						encryptMp3Files(file, titleId);
					} else if (file.getName().contains("_" + titleId + ".mp3")) {
						decodeMp3Files(file, titleId);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encrypts a whole .mp3 in memory, overwrites it and renames it with the marker, e.g.
	 * track.mp3 becomes track_42.mp3 for titleId 42. If encryption returns null the file is left
	 * untouched.
	 */
	private void encryptMp3Files(File file, String titleId) {
		int size = (int) file.length();
		byte[] contents = new byte[size];
		try {
			BufferedInputStream buf = new BufferedInputStream(
					new FileInputStream(file));
			try {
				buf.read(contents);
				contents = encryptmp3Bytes(contents);
				if (contents == null) {
					buf.close();
					return;
				}
				String tempFileName = file.getName();
				if (!tempFileName.contains("_" + titleId + ".mp3")) {
					tempFileName = tempFileName.replace(".mp3", "_" + titleId
							+ ".mp3");
				}

				BufferedOutputStream bufOut = new BufferedOutputStream(
						new FileOutputStream(file));
				bufOut.write(contents);

				file.renameTo(new File(file.getParentFile() + File.separator
						+ tempFileName));
				file.delete();

				bufOut.close();

				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null instead of throwing when encodeFile fails, for example when no key is loaded.
	 */
	public byte[] encryptmp3Bytes(byte[] bytes) {
		byte[] filesBytes = null;

		try {
			filesBytes = EncryptDecryptUtils.encodeFile(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filesBytes;
	}

	/**
	 * Audio counterpart of decryptHtmlfiles: track_42.mp3 with titleId 42 is decrypted to
	 * track.mp3 beside it, and a failed decryption writes nothing.
	 */
	public void decodeMp3Files(File file, String titleId) {
		byte[] encodedBytes = decodeFile(file.getAbsolutePath(), null);
		if (encodedBytes == null) {
			return;
		}

		try {

			String tempFileName = file.getName().replace("_" + titleId + ".mp3",
					".mp3");
			FileOutputStream fos = new FileOutputStream(new File(
					file.getParentFile() + File.separator + tempFileName));
			fos.write(encodedBytes);
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the MIME type from the extension after removing spaces; when the map gives nothing,
	 * it falls back to the raw suffix from the last dot. Example: "notes.abc" with no mapping for
	 * abc returns ".abc", dot included, while a name with no dot, or whose only dot is at index 0,
	 * returns null.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url.replace(
				" ", ""));
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension);
		}
		if (TextUtils.isEmpty(type)) {
			int fragment = url.lastIndexOf('.');
			if (fragment > 0) {
				type = url.substring(fragment, url.length());
			}
		}
		return type;
	}

	@SuppressLint("NewApi")
	public WebResourceResponse returnWebResponse(String newUrl) {
		WebResourceResponse response = null;
		String s = newUrl.replace("file://", "");

		File newFile = new File(s);

		if (newFile.exists()) {
			String contentType = getMimeType(newFile.getName());

			try {

				InputStream targetStream = new BufferedInputStream(
						new FileInputStream(newFile), 12 * 1024);
				response = new WebResourceResponse(contentType, null,
						targetStream);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return response;
	}

	/**
	 * Walks dir recursively and passes the path of every .jpg, .jpeg or .png file, matched
	 * case-insensitively, to BlurBuilder.blur.
	 */
	public void getImageFiles(Context mContext, File dir, String titleId) {
		try {
			File[] files = dir.listFiles();

			for (File file : files) {
				if (file.isDirectory()) {
					getImageFiles(mContext, file, titleId);
				} else {

					if (file.getName().toLowerCase().endsWith(".jpg")
							|| file.getName().toLowerCase().endsWith(".jpeg")
							|| file.getName().toLowerCase().endsWith(".png")) {
						BlurBuilder.blur(mContext, file.getPath());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies files with Conceal into PapyrusConst.PAPYRUS_BASE_DIRECTORY under the titleId folder:
	 * HTML-family files anywhere in the tree (case-sensitive extensions, no .txt), and JPEG/PNG
	 * images only when their path contains "content" in any case. With delete set, each source is
	 * removed after syncExistingFiles handles it.
	 */
	public void syncFilesToOldFolder(File dir, String titleId, boolean delete) {
		try {
			File[] files = dir.listFiles();

			for (File file : files) {
				if (file.isDirectory()) {
					syncFilesToOldFolder(file, titleId, delete);
				} else {

					if (file.getName().endsWith(".html")
							|| file.getName().endsWith(".htm")
							|| file.getName().endsWith(".xhtml")
							|| file.getName().endsWith(".xht")
							|| file.getName().endsWith(".jhtml")
							|| file.getName().endsWith(".shtml")
							|| file.getName().endsWith(".stm")
							|| file.getName().endsWith(".shtm")) {
						syncExistingFiles(file, titleId, delete);
					}

					// check whether in content folder to encrypt and save
					if (file.getPath().toLowerCase().contains("content")) {
						if (file.getName().toLowerCase().endsWith(".jpg")
								|| file.getName().toLowerCase()
										.endsWith(".png")
								|| file.getName().toLowerCase()
										.endsWith(".jpeg")) {
							syncExistingFiles(file, titleId, delete);
						}

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the file's path below titleId into PapyrusConst.PAPYRUS_BASE_DIRECTORY, as
	 * copyHTMLFiles does for internal storage, and writes the whole in-memory content there
	 * through concealEncryptData.
	 */
	private void syncExistingFiles(File file, String titleId, boolean delete) {
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		try {
			BufferedInputStream bufIN = new BufferedInputStream(
					new FileInputStream(file));
			bufIN.read(bytes, 0, bytes.length);
			String text = new String(bytes);

			File newFile = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY
					+ File.separator + titleId
					+ file.getPath().split(titleId)[1]);
			File newFile1 = new File(newFile.getParent());
			newFile1.mkdirs();

			File newFile2 = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY
					+ File.separator + titleId
					+ file.getPath().split(titleId)[1]);

			concealEncryptData(bytes, newFile2);

			if (delete)
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Encrypts test12.txt in the external storage root in place with Conceal. The file is read
	 * fully before concealEncryptData opens it for writing, which matters because opening the
	 * output stream empties it. Any failure is silently ignored.
	 */
	public void setUpConceal() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/test12.txt");
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		try {
			BufferedInputStream bufIN = new BufferedInputStream(
					new FileInputStream(file));
			bufIN.read(bytes, 0, bytes.length);
			String text = new String(bytes);
			concealEncryptData(bytes, file);
		} catch (Exception e) {

		}
	}

	/**
	 * Writes data through Conceal into file, replacing its contents; nothing happens when the
	 * native library is unavailable. The Entity is the Base64 text of encriptedKey, and
	 * concealDecryptData builds the same Entity, so the same key has to be loaded for both.
	 */
	private void concealEncryptData(byte[] inputStream, File file) {

		// Check for whether the crypto functionality is available
		// This might fail if Android does not load libaries correctly.
		if (crypto.isAvailable()) {
			try {
				// Create all the streams that the encryption process will need
				OutputStream fileStream = new BufferedOutputStream(
						new FileOutputStream(file));

				OutputStream outputStream = crypto.getCipherOutputStream(
						fileStream, // Stream to write encrypted bytes to
						new Entity(Base64.encodeToString(
								encriptedKey.getEncoded(), Base64.DEFAULT)));

				// Write plain text bytes to the CipherOutputStream
				outputStream.write(inputStream);

				// Flush and close the stream when finished
				outputStream.flush();
				outputStream.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (KeyChainException e) {
				e.printStackTrace();
			} catch (CryptoInitializationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns a response whose stream decrypts as the WebView reads it, so decryption happens
	 * during reading, not in this method. Returns null when setup throws, for example with a null
	 * encriptedKey or a missing file.
	 */
	public WebResourceResponse concealDecryptData(File file) {

		FileInputStream fileStream;
		try {
			fileStream = new FileInputStream(file);
			InputStream inputStream = crypto.getCipherInputStream(fileStream,
					new Entity(Base64.encodeToString(encriptedKey.getEncoded(),
							Base64.DEFAULT)));

			String contentType = getMimeType(file.getName());
			return new WebResourceResponse(contentType, null, inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CryptoInitializationException e) {
			e.printStackTrace();
		} catch (KeyChainException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
