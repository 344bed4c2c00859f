/*
 * Returns a pseudo-random int from 0 up to, but not including, the argument; zero or less makes
 * nextInt throw IllegalArgumentException.
 */
package com.bokecc.basic.utils;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtils {
    private static volatile SecureRandom secureRandom = null;

    public static int nextRandomInt(int seed){
        return new Random().nextInt(seed);
    }
}
