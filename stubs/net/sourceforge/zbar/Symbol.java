// Stand-in for ZBar's Symbol (ZBar is a native Android library that cannot load here).
package net.sourceforge.zbar;

/**
 * In this stub a symbol holds only its text; ZBar's also reports type and bounds.
 */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
