package com.lorrivel;

/**
 * 為了安全使用的混合器
 */
public final class CharMixer {

    /**
     * 混合二個 char 陣列
     *
     * @param A 陣列1
     * @param B 陣列2
     * @param times 第幾回合
     */
    public static void mixPair(char[] A, char[] B, int times) {
        // For times 0 this reads A[0] and B[2] and overwrites A[3] and B[3]. Both arrays need four
        // elements.
        char a = A[times % 4];
        char b = B[(times + 2) % 4];
        int index = (times + 3) % 4;

        char mixed = (char) (((a * 32718) + b) % Character.MAX_VALUE);
        B[index] = (char) (((A[index] * 32718) + b) / Character.MAX_VALUE);
        A[index] = mixed;
    }
}
