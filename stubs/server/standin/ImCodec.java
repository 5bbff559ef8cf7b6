package standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in IM server (it stands in for the messenger's IM server): the frame layout and
 * the payload encryption of the IM stream, as the client's GoComInputStream and CipherUtils read
 * and write them, seen from the server side.
 * <p>
 * Frame: length (uint32 little-endian, bytes after the length field), type (1 byte), 4 reserved
 * bytes, payload. Four zero bytes are a ping. Type 4 is RSA-1024 PKCS#1 (the client encrypts with
 * the server's public key in 117-byte chunks; the server "encrypts" with its private key, 128-byte
 * blocks), types 5 and 2 are AES-128-CBC with the key and IV the client announced in its
 * &lt;sec&gt;, any other type is plain UTF-8.
 * <p>
 * The server's own key pair lives in a key file (after '#' comment lines, two Base64 lines: the
 * PKCS#8 private key, the X.509 public key), made when it is missing; the app is given the public
 * key through a setting.
 */
final class ImCodec {

	static final int PLAIN = 0;
	static final int RSA = 4;
	static final int AES = 5;

	private static final String RSA_MODEL = "RSA/ECB/PKCS1Padding";

	private final PrivateKey privateKey;
	private final PublicKey publicKey;

	private ImCodec(PrivateKey privateKey, PublicKey publicKey) {
		this.privateKey = privateKey;
		this.publicKey = publicKey;
	}

	/** Reads the key pair from keyFile, or makes one and writes it there when the file is absent. */
	static ImCodec load(Path keyFile) throws Exception {
		KeyFactory kf = KeyFactory.getInstance("RSA");
		if (keyFile != null && Files.exists(keyFile)) {
			List<String> lines = new ArrayList<String>();
			for (String line : Files.readAllLines(keyFile, StandardCharsets.US_ASCII)) {
				if (!line.startsWith("#") && !line.trim().isEmpty()) {
					lines.add(line);
				}
			}
			PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(lines.get(0).trim())));
			PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(lines.get(1).trim())));
			return new ImCodec(priv, pub);
		}
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair pair = g.generateKeyPair();
		ImCodec codec = new ImCodec(pair.getPrivate(), pair.getPublic());
		if (keyFile != null) {
			if (keyFile.getParent() != null) {
				Files.createDirectories(keyFile.getParent());
			}
			Files.write(keyFile, ("# RSA-1024 key pair of the stand-in IM server (a test key, no secret): the PKCS#8\n"
					+ "# private key, then the X.509 public key the app needs (Base64).\n"
					+ Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()) + "\n"
					+ codec.publicKeyBase64() + "\n").getBytes(StandardCharsets.US_ASCII));
		}
		return codec;
	}

	/** The public key as the client holds it (Base64 of the X.509 encoding, no line breaks). */
	String publicKeyBase64() {
		return Base64.getEncoder().encodeToString(publicKey.getEncoded());
	}

	byte[] decryptRsa(byte[] data) throws Exception {
		Cipher c = Cipher.getInstance(RSA_MODEL);
		c.init(Cipher.DECRYPT_MODE, privateKey);
		return blocks(c, data, 128);
	}

	byte[] encryptRsa(byte[] data) throws Exception {
		Cipher c = Cipher.getInstance(RSA_MODEL);
		c.init(Cipher.ENCRYPT_MODE, privateKey);
		return blocks(c, data, 117);
	}

	private static byte[] blocks(Cipher c, byte[] data, int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += size) {
			out.write(c.doFinal(data, off, Math.min(size, data.length - off)));
		}
		return out.toByteArray();
	}

	/** AES/CBC with the key and IV strings' bytes zero-padded to 16 bytes (PKCS#5 = PKCS#7 here). */
	static byte[] aes(int mode, String key, String iv, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
				new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
		return c.doFinal(data);
	}

	/** One frame as read: its type, and its payload (null for a ping). */
	static final class Frame {
		final int type;
		final byte[] payload;

		Frame(int type, byte[] payload) {
			this.type = type;
			this.payload = payload;
		}
	}

	static Frame read(InputStream in) throws IOException {
		byte[] head = readFully(in, 4);
		int len = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
		if (len == 0) {
			return new Frame(-1, null);
		}
		if (len <= 5 || len > 1000000) {
			throw new IOException("msg is wrong: " + len);
		}
		byte[] rest = readFully(in, len);
		return new Frame(rest[0], Arrays.copyOfRange(rest, 5, len));
	}

	static void write(OutputStream out, int type, byte[] payload) throws IOException {
		int len = payload.length + 5;
		byte[] frame = new byte[len + 4];
		frame[0] = (byte) len;
		frame[1] = (byte) (len >> 8);
		frame[2] = (byte) (len >> 16);
		frame[3] = (byte) (len >> 24);
		frame[4] = (byte) type;
		System.arraycopy(payload, 0, frame, 9, payload.length);
		out.write(frame);
		out.flush();
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(b, off, n - off);
			if (r < 0) {
				throw new EOFException();
			}
			off += r;
		}
		return b;
	}
}
