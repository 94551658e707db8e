/*
 * Stand-in for ZBar's net.sourceforge.zbar.SymbolSet (the ZBar Android Java API, whose classes
 * come with native libraries that cannot load on a JVM): the codes found in the last scanned frame.
 */
package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {
    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
