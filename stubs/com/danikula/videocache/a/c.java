// Stand-in for the danikula video cache's file name generator under its shrunk name.
package com.danikula.videocache.a;

public interface c {

    String generate(String url);
}
