// Stand-in for the ratio-layout library's datum: which measured side the other is derived from.
package net.soulwolf.widget.ratiolayout;

public enum RatioDatumMode {
    DATUM_AUTO, DATUM_WIDTH, DATUM_HEIGHT
}
