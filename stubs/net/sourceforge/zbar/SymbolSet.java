// Stand-in for ZBar's SymbolSet (ZBar is a native Android library that cannot load here).
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
