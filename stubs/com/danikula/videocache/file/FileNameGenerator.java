// Stand-in for the danikula video cache's file name generator: the same interface as its shrunk name a.c.
package com.danikula.videocache.file;

public interface FileNameGenerator extends com.danikula.videocache.a.c {
}
