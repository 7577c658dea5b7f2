package com.lorrivel;

/**
 * 為了安全使用的置換模組
 */
public final class CharPermuter {

    /**
     * 依照 Mask 值置換資料（只有置換，不用反置換）
     *
     * @param mask Mask 值
     * @param in 要置換的字元陣列
     * @return 置換後的資料
     */
    public static char[] permuteByMask(long mask, char[] in) {
        char[] perm = new char[in.length];

        // Mask 位元為 1 的字元優先放入前 4 碼，其餘放在後面

        int permArrayIndex0 = 0;
        int permArrayIndex1 = 4;

        for (int i = 0; i < in.length; i++) {
            // In the bit test, a shift distance of 64 or more wraps modulo 64. For example, mask
            // 0b101 with six chars gives in0, in2, in4, in5, in1, in3.
            if ((((mask >>> i) & 0x00000001) == 1 && permArrayIndex0 < 4) || permArrayIndex1 >= perm.length) {
                perm[permArrayIndex0++] = in[i];
            } else {
                perm[permArrayIndex1++] = in[i];
            }
        }
        return perm;
    }
}
