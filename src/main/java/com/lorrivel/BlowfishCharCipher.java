/*
 * Runs one Blowfish-style 64-bit block through 16 Feistel rounds, with the block held as four
 * 16-bit chars. cryptBlock packs them into two ints and mixes them with the P-box and, through
 * feistel, the BlowfishTables.INSTANCE S-boxes. It then writes the result back into block and also
 * returns it.
 */
package com.lorrivel;

/**
 * 使用 Blowfish 的加密方塊程式，輸出寫回字元陣列
 */
public final class BlowfishCharCipher {

    /**
     * 加密或揭密方塊
     *
     * @param block 要加密或揭密的方塊
     * @param pbox P-Box 的陣列
     * @param encipher 若為 true，加密；若為 false，揭密
     * @return 加密結果
     */
    public static int[] cryptBlock(char[] block, int[] pbox, boolean encipher) {
        // Packs two chars into one int: {0x0001, 0x0002} gives 0x00010002.
        int xl = (block[0] << 16) + block[1];
        int xr = (block[2] << 16) + block[3];
        // Deciphering reverses the P-box in place and restores it before returning; the reversed
        // order lines up only for an 18-entry array.
        if (!encipher)
            reverseKey(pbox);
        int xtemp;
        for (int i = 0; i < 16; i++) {
            xl ^= pbox[i];
            xr ^= feistel(xl);
            xtemp = xl;
            xl = xr;
            xr = xtemp;
        }
        xtemp = xl;
        xl = xr;
        xr = xtemp;
        xr ^= pbox[16];
        xl ^= pbox[17];
        if (!encipher)
            reverseKey(pbox);
        int cipher[] = new int[2];
        cipher[0] = xl;
        cipher[1] = xr;
        block[0] = (char) (xl >>> 16);
        block[1] = (char) xl;
        block[2] = (char) (xr >>> 16);
        block[3] = (char) xr;
        return cipher;
    }

    /**
     * 將 P-Box 反過來排，例如：若原先 P-Box 為 [2,4,8,16,32]，則回傳的 P-Box 為 [32,16,8,4,2]
     *
     * @param pbox 密鑰
     */
    private static void reverseKey(int[] pbox) {
        int tmp;
        for (int i = 0; i < (pbox.length / 2); i++) {
            tmp = pbox[i];
            pbox[i] = pbox[pbox.length - i - 1];
            pbox[pbox.length - i - 1] = tmp;
        }
    }

    private static int feistel(int val) {
        BlowfishTables tables = BlowfishTables.INSTANCE;
        return (tables.sBox[0][val >>> 24] + tables.sBox[1][val >> 16 & 0xFF] ^ tables.sBox[2][val >> 8 & 0xFF]) + tables.sBox[3][val & 0xFF];
    }
}
