// Stand-in for the LanSo editor's engine (SampleInput): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public interface SampleInput {
}
