// Stand-in for the Elvenor ad SDK's ad info under its shrunk name: d title, e description, g landing page, i image URLs.
package com.elvenor.advlib.a;

public class b {

    public String d;
    public String e;
    public String g;
    public String[] i;
}
