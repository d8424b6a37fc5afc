/*
 * Declares an AspectJ aspect whose single instance is created eagerly in the static initializer;
 * getInstance returns that instance, or throws NoAspectBoundException carrying whatever Throwable
 * stopped its creation.
 */
package com.cydero.m95xiu.core;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class CheckUtil {
    public static CheckUtil instance = null;

    private static Throwable initError;

    static {
        try {
            init();
        } catch (Throwable cause) {
            initError = cause;
        }
    }

    public static CheckUtil getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new NoAspectBoundException("com.cydero.m95xiu.core.CheckUtil", initError);
        }
    }

    private static void init() {
        instance = new CheckUtil();
    }


}
