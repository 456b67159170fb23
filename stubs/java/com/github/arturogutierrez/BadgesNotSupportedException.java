package com.github.arturogutierrez;

/**
 * Stand-in for the badges library's exception (com.github.arturogutierrez:badges is not served
 * by any registry reachable here). The stand-in Badges never throws it; it exists because the
 * callers declare it.
 */
public class BadgesNotSupportedException extends Exception {

    public BadgesNotSupportedException() {
        super("Badges are not supported on this launcher");
    }

    public BadgesNotSupportedException(String homePackage) {
        super("Badges are not supported on launcher " + homePackage);
    }
}
