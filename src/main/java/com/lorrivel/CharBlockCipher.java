package com.lorrivel;

/**
 * 為了安全使用的方塊程式
 */
public final class CharBlockCipher {

    /**
     * 揭密方塊（只有揭密，沒有加密）。
     *
     * @param in 要揭密的方塊
     * @param a A
     * @param b B
     * @param c C
     * @param d D
     */
    public static void decipherBlock(char[] in, char a, char b, char c, char d) {
        char n;
        n = 0xE370;
        // Compound assignment narrows to char, so all sums wrap modulo 65536. The array needs at
        // least two elements.
        for (int i = 0; i < 16; i++) {
            in[1] -= (in[0] + n) ^ ((in[0] << 4) + c) ^ ((in[0] >>> 5) + d);
            in[0] -= (in[1] + n) ^ ((in[1] << 4) + a) ^ ((in[1] >>> 5) + b);
            n -= 0x9e37;
        }
    }
}
