package com.lorrivel;

/**
 * 使用 Blowfish 的加密方塊程式
 */
public final class BlowfishCipher {

    /**
     * 用於加密或揭密方塊
     *
     * @param xl 第一個整數
     * @param xr 第二個整數
     * @param encipher 若為 true，加密；若為 false，揭密
     * @param rounds 回合數
     * @param key 密鑰
     * @param sboxes S-Box
     * @param cipher 存放加密結果
     */
    public static void processBlock(int xl, int xr, boolean encipher, int rounds, int[] key, int[][] sboxes, int[] cipher) {
        if (!encipher)
            reverseKey(key);
        int xtemp;
        for (int i = 0; i < rounds; i++) {
            xl ^= key[i];
            // The four bytes of xl, high byte first, index the four S-boxes. The >>> 24 keeps the
            // first index within 0..255 without a mask.
            xr ^= ((sboxes[0][(xl >>> 24)] + sboxes[1][(xl >> 16) & 0xFF]) ^ sboxes[2][(xl >> 8) & 0xFF]) + sboxes[3][xl & 0xFF];
            xtemp = xl;
            xl = xr;
            xr = xtemp;
        }
        // This undoes the swap made by the last round before the final whitening.
        xtemp = xl;
        xl = xr;
        xr = xtemp;
        // Decryption only inverts encryption when rounds equals key.length - 2, so both directions
        // whiten with the same two entries.
        xr = xr ^ key[key.length - 2];
        xl = xl ^ key[key.length - 1];
        if (!encipher)
            reverseKey(key);
        cipher[0] = xl;
        cipher[1] = xr;
    }

    /**
     * 將 Key 反過來排，例如：若原先 Key 為 [2,4,8,16,32]，則回傳的 Key 為 [32,16,8,4,2]
     *
     * @param key 密鑰
     */
    private static void reverseKey(int[] key) {
        int tmp;
        // With an odd length the middle entry stays put, and an empty array is left unchanged.
        for (int i = 0; i < (key.length / 2); i++) {
            tmp = key[i];
            key[i] = key[key.length - i - 1];
            key[key.length - i - 1] = tmp;
        }
    }
}
