/*
 * Wraps another message so that its bytes travel triple-DES encrypted under a shared key, with
 * each block chained to the previous ciphertext. Writing serializes the inner message, puts a
 * 4-byte length in front, pads to 8-byte blocks, and emits the header, a random IV and then the
 * ciphertext blocks. The package-private stream constructor reverses these steps and rebuilds the
 * inner message with LMMessage.read. Dispatch goes to the inner message, so handlers only ever see
 * the plain content.
 */
package com.dormelio.lm;

import com.dormelio.util.crypto.ThreeDES;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class LMSecureMsg extends LMMessage {

	/**
	 * One generator is shared by all instances and is used only to make the IV for each write.
	 */
	private static SecureRandom rnd = new SecureRandom();

	private static final int BLKSIZE = 8; // Size of a triple-des block

	private ThreeDES cipher;

	private LMMessage content;

	/**
	 * The key is needed both here and when reading; the two sides must use the same key or the
	 * decrypted length and content come out as garbage.
	 */
	public LMSecureMsg(LMMessage contents, byte[] key) {
		super(LMMessage.LM_SECURE, contents.getRequestID());
		content = contents;
		cipher = new ThreeDES();
		cipher.init(key, true);
		// Ciphertext covers the inner message plus the 4-byte length, rounded up to whole blocks,
		// and one more block holds the IV; for a 10-byte inner message, (10+4+7)/8 = 2 blocks,
		// plus the IV, adds 24 bytes.
		int nBlocks = (contents.getEncodedLength() + 4 + BLKSIZE - 1) / BLKSIZE;
		encodedLength += (nBlocks + 1) * BLKSIZE;
	}

	LMSecureMsg(DataInputStream istr, byte[] key) throws IOException {
		super(LMMessage.LM_SECURE, istr);
		byte[] iv = new byte[BLKSIZE];
		byte[] blk = new byte[BLKSIZE];
		byte[] out = new byte[BLKSIZE];

		cipher = new ThreeDES();
		cipher.init(key, false);

		// The IV is sent in clear ahead of the first ciphertext block, in the order write emits
		// them.
		istr.readFully(iv);
		istr.readFully(blk);
		// Decrypt, XOR with the previous ciphertext (the IV for the first block), then keep this
		// ciphertext as the next chain value; copying before the XOR would corrupt the plaintext.
		cipher.processBlock(blk, 0, out, 0);
		for (int i = 0; i < BLKSIZE; i++) {
			out[i] ^= iv[i];
		}
		System.arraycopy(blk, 0, iv, 0, BLKSIZE);

		// The first four plaintext bytes are the big-endian length of the inner message.
		int len = 0;
		for (int i = 0; i < 4; i++) {
			len |= (out[i] & 0xff) << 24 - i * 8;
		}
		if (len < 0) {
			throw new IOException("Invalid secure message length");
		}
		// Initial capacity is capped at 8192 bytes, so a large length field does not reserve
		// memory before the blocks actually arrive.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(len,
				BLKSIZE * 1024));

		// The first block has room for only 4 payload bytes after the length.
		int nBytes = Math.min(len, BLKSIZE - 4);
		buffer.write(out, 4, nBytes);
		len -= nBytes;

		// Blocks are read until len bytes are collected; bytes past len in the last block are
		// padding and are dropped, so 10 bytes come out as 4 from the first block and 6 from the
		// second.
		while (len > 0) {
			istr.readFully(blk);
			cipher.processBlock(blk, 0, out, 0);
			for (int i = 0; i < BLKSIZE; i++) {
				out[i] ^= iv[i];
			}
			System.arraycopy(blk, 0, iv, 0, BLKSIZE);

			nBytes = Math.min(len, BLKSIZE);
			buffer.write(out, 0, nBytes);
			len -= nBytes;
		}

		ByteArrayInputStream bstr = new ByteArrayInputStream(buffer
				.toByteArray());
		DataInputStream dstr = new DataInputStream(bstr);
		content = LMMessage.read(dstr);
		dstr.close();
	}

	public void write(DataOutputStream ostr) throws IOException {
		// The inner message is serialized to memory first, because its length must be known before
		// any block is written.
		ByteArrayOutputStream bstr = new ByteArrayOutputStream();
		DataOutputStream dstr = new DataOutputStream(bstr);
		content.write(dstr);
		byte[] data = bstr.toByteArray();

		byte[] iv = new byte[BLKSIZE];
		byte[] blk = new byte[BLKSIZE];

		int nBlocks = (data.length + 4 + BLKSIZE - 1) / BLKSIZE;
		int srcoff = 0;
		int dstoff = 4;
		int len = BLKSIZE - dstoff;

		dstr.close();

		// A nonnegative 63-bit number gives at most 8 bytes; it is right-aligned into iv, and any
		// shorter result leaves the leading bytes zero.
		byte[] v = new BigInteger(63, rnd).toByteArray();
		System.arraycopy(v, 0, iv, BLKSIZE - v.length, v.length);

		super.write(ostr);
		ostr.write(iv);

		// The length goes big-endian into bytes 0..3; with dstoff 4 and len 4, the first pass
		// fills the rest of that block with data.
		for (int i = 0; i < 4; i++) {
			blk[i] = (byte) ((data.length >> 24 - 8 * i) & 0xff);
		}

		// Each pass fills blk, zero-pads its tail, XORs it with iv, and encrypts into iv, so iv
		// holds the ciphertext that is written and then chained into the next block; for 10 bytes,
		// pass one takes data[0..3] and pass two takes data[4..9] plus two zero bytes.
		for (int i = 0; i < nBlocks; i++) {
			System.arraycopy(data, srcoff, blk, dstoff, len);
			dstoff += len;
			if (dstoff < BLKSIZE) {
				Arrays.fill(blk, dstoff, BLKSIZE, (byte) 0);
			}
			srcoff += len;
			dstoff = 0;
			len = Math.min(BLKSIZE, data.length - srcoff);

			for (int b = 0; b < BLKSIZE; b++) {
				blk[b] ^= iv[b];
			}

			cipher.processBlock(blk, 0, iv, 0);
			ostr.write(iv);
		}
	}

	public void dispatch(LMMessageHandler handler, Object context) {
		content.dispatch(handler, context);
	}

	public LMMessage getContents() {
		return content;
	}

	public String toString() {
		return "LMSecureMsg(" + content + ")";
	}

}
