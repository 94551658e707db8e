/*
 * Stand-in for ZBar's net.sourceforge.zbar.Symbol (the ZBar Android Java API, whose classes come
 * with native libraries that cannot load on a JVM): one decoded code and its text.
 */
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /** The decoded text. */
    public String getData() {
        return data;
    }
}
