/*
 * A single INSTANCE holds four mutable 256-entry int tables.
 */
package com.lorrivel;

/**
 * Blowfish 的 S-Box 表
 */
public final class BlowfishTables {

    public static final BlowfishTables INSTANCE = new BlowfishTables();

    public final int[][] sBox = new int[4][256];

    private BlowfishTables() {
    }
}
