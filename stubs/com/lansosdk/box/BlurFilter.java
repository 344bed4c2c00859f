// Stand-in for the LanSo editor's engine (BlurFilter): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class BlurFilter {
}
