/*
 * Implements the sending side of a NaCl box with BigInteger and int arithmetic. The constructor
 * runs X25519 on a peer public key and a secret key and hashes the result with HSalsa20 into a
 * shared key kept for the instance. encrypt then builds an XSalsa20 keystream from that key and
 * the nonce. The first 32 bytes of the stream key Poly1305, and the rest is XORed with the
 * message.
 */
package com.dratetor.cleancore.cacheclear.utils;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The part of the NaCl box used by SafeUtils: Curve25519 key pairs and crypto_box
 * (X25519 + XSalsa20-Poly1305), output as the 16-byte tag followed by the ciphertext.
 */
public class NaClUtil {

    /**
     * P is the field prime 2^255 − 19 used by the ladder; P1305 is 2^130 − 5, used by Poly1305.
     */
    private static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    private static final BigInteger P1305 = BigInteger.ONE.shiftLeft(130).subtract(BigInteger.valueOf(5));
    private static final int[] SIGMA = {0x61707865, 0x3320646e, 0x79622d32, 0x6b206574};

    private final byte[] mSharedKey;

    /** Precomputes the box key of the peer's public key and our secret key. */
    public NaClUtil(byte[] publicKey, byte[] secretKey) {
        mSharedKey = hsalsa20(scalarMult(secretKey, publicKey), new byte[16]);
    }

    /** A random secret key and its public key, 32 bytes each. */
    public static boolean crypto_box_keypair(byte[] pk, byte[] sk) {
        if (pk == null || sk == null || pk.length != 32 || sk.length != 32) {
            return false;
        }
        new SecureRandom().nextBytes(sk);
        byte[] base = new byte[32];
        base[0] = 9;
        System.arraycopy(scalarMult(sk, base), 0, pk, 0, 32);
        return true;
    }

    /** Boxes msg with a 24-byte nonce for the key pair this instance was made with. */
    public byte[] encrypt(byte[] msg, byte[] nonce, byte[] publicKey, byte[] secretKey) {
        // The first 16 nonce bytes give the subkey. The state gets nonce bytes 16 to 23 in words 6
        // and 7, with the block counter in words 8 and 9 starting at 0.
        byte[] sub = hsalsa20(mSharedKey, nonce);
        byte[] stream = new byte[32 + msg.length];
        int[] st = state(sub, nonce, 16);
        for (int off = 0; off < stream.length; off += 64) {
            int[] x = st.clone();
            salsaRounds(x);
            for (int i = 0; i < 64 && off + i < stream.length; i++) {
                stream[off + i] = (byte) ((x[i >> 2] + st[i >> 2]) >>> (8 * (i & 3)));
            }
            if (++st[8] == 0) {
                st[9]++;
            }
        }
        // A 10-byte message uses a 42-byte keystream from one block: bytes 0–31 become the
        // Poly1305 key and bytes 32–41 are XORed in. The output is 26 bytes, tag first.
        byte[] out = new byte[16 + msg.length];
        for (int i = 0; i < msg.length; i++) {
            out[16 + i] = (byte) (msg[i] ^ stream[32 + i]);
        }
        System.arraycopy(poly1305(out, 16, msg.length, stream), 0, out, 0, 16);
        return out;
    }

    /** X25519 (RFC 7748) Montgomery ladder. */
    private static byte[] scalarMult(byte[] n, byte[] u) {
        byte[] k = n.clone();
        // Clamps the scalar by clearing the low three bits and the top bit and setting bit 254, so
        // the ladder from bit 254 down starts on a set bit.
        k[0] &= (byte) 248;
        k[31] &= 127;
        k[31] |= 64;
        byte[] ub = u.clone();
        ub[31] &= 127;
        BigInteger x1 = le(ub, 0, 32), x2 = BigInteger.ONE, z2 = BigInteger.ZERO, x3 = x1, z3 = BigInteger.ONE, t;
        BigInteger a24 = BigInteger.valueOf(121665);
        int swap = 0;
        for (int i = 254; i >= 0; i--) {
            int bit = (k[i >> 3] >> (i & 7)) & 1;
            // A conditional swap on each change of bit keeps the two ladder points in order; the
            // last pending swap is applied after the loop.
            if ((swap ^ bit) == 1) {
                t = x2; x2 = x3; x3 = t;
                t = z2; z2 = z3; z3 = t;
            }
            swap = bit;
            BigInteger a = x2.add(z2), aa = a.multiply(a).mod(P), b = x2.subtract(z2), bb = b.multiply(b).mod(P);
            BigInteger e = aa.subtract(bb), c = x3.add(z3), d = x3.subtract(z3);
            BigInteger da = d.multiply(a).mod(P), cb = c.multiply(b).mod(P);
            x3 = da.add(cb).pow(2).mod(P);
            z3 = x1.multiply(da.subtract(cb).pow(2)).mod(P);
            x2 = aa.multiply(bb).mod(P);
            z2 = e.multiply(aa.add(a24.multiply(e))).mod(P);
        }
        if (swap == 1) {
            x2 = x3;
            z2 = z3;
        }
        // Divides by z2 through z2^(p−2) mod p. toByteArray is big-endian and may drop leading
        // zeros or add a sign byte, so bytes are read from its end into 32 little-endian bytes,
        // with missing high bytes left 0.
        byte[] r = x2.multiply(z2.modPow(P.subtract(BigInteger.valueOf(2)), P)).mod(P).toByteArray();
        byte[] out = new byte[32];
        for (int i = 0; i < 32 && i < r.length; i++) {
            out[i] = r[r.length - 1 - i];
        }
        return out;
    }

    /** Salsa20 input block: constants, 32-byte key, up to 16 bytes of input from in[off] (rest 0). */
    private static int[] state(byte[] key, byte[] in, int off) {
        int[] s = new int[16];
        // The constants go on the diagonal, key words into 1–4 and 11–14, and input into words
        // 6–9; input words past the end of in stay 0.
        s[0] = SIGMA[0]; s[5] = SIGMA[1]; s[10] = SIGMA[2]; s[15] = SIGMA[3];
        for (int i = 0; i < 4; i++) {
            s[1 + i] = le32(key, 4 * i);
            s[11 + i] = le32(key, 16 + 4 * i);
        }
        for (int i = 0; i < 4 && off + 4 * i < in.length; i++) {
            s[6 + i] = le32(in, off + 4 * i);
        }
        return s;
    }

    private static byte[] hsalsa20(byte[] key, byte[] in) {
        int[] x = state(key, in, 0);
        salsaRounds(x);
        // HSalsa20 outputs the diagonal and words 6–9 of the permuted state without adding the
        // input back, unlike the stream block in encrypt.
        int[] idx = {0, 5, 10, 15, 6, 7, 8, 9};
        byte[] out = new byte[32];
        for (int i = 0; i < 32; i++) {
            out[i] = (byte) (x[idx[i >> 2]] >>> (8 * (i & 3)));
        }
        return out;
    }

    private static void salsaRounds(int[] x) {
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 4; c++) {
                quarter(x, 5 * c % 16, (5 * c + 4) % 16, (5 * c + 8) % 16, (5 * c + 12) % 16);
            }
            for (int c = 0; c < 4; c++) {
                quarter(x, 5 * c % 16, (5 * c + 1) % 4 + 4 * c, (5 * c + 2) % 4 + 4 * c, (5 * c + 3) % 4 + 4 * c);
            }
        }
    }

    private static void quarter(int[] x, int a, int b, int c, int d) {
        x[b] ^= Integer.rotateLeft(x[a] + x[d], 7);
        x[c] ^= Integer.rotateLeft(x[b] + x[a], 9);
        x[d] ^= Integer.rotateLeft(x[c] + x[b], 13);
        x[a] ^= Integer.rotateLeft(x[d] + x[c], 18);
    }

    /** Poly1305 of msg[off, off+len) with the first 32 bytes of key. */
    private static byte[] poly1305(byte[] msg, int off, int len, byte[] key) {
        // r is the first 16 key bytes with the mask applied; the second 16 bytes are added at the
        // end.
        BigInteger r = le(key, 0, 16).and(new BigInteger("0ffffffc0ffffffc0ffffffc0fffffff", 16));
        BigInteger acc = BigInteger.ZERO;
        for (int i = 0; i < len; i += 16) {
            int n = Math.min(16, len - i);
            // Each chunk of up to 16 bytes gets a 1 bit just above its top byte, so a 5-byte tail
            // adds 2^40; acc becomes (acc + chunk) · r mod 2^130 − 5.
            acc = acc.add(le(msg, off + i, n).setBit(8 * n)).multiply(r).mod(P1305);
        }
        acc = acc.add(le(key, 16, 16));
        byte[] tag = new byte[16];
        for (int i = 0; i < 16; i++) {
            tag[i] = acc.shiftRight(8 * i).byteValue();
        }
        return tag;
    }

    private static BigInteger le(byte[] b, int off, int len) {
        byte[] be = new byte[len + 1];
        for (int i = 0; i < len; i++) {
            be[len - i] = b[off + i];
        }
        return new BigInteger(be);
    }

    private static int le32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}
