#!/usr/bin/env bash
# Unpacks the AARs that the build copied to <build dir>/aars (their classes onto the class path, their
# res/ to aapt), then links the app's manifest and resources with aapt: R for the app and for each
# AAR package, and the resources apk that Robolectric loads (named in test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=${2:-target}
mkdir -p "$t" && t=$(cd "$t" && pwd)
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=com.bokecc.tinyvideo:com.ixdatia.libijk
for aar in "$t"/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.apk" --extra-packages "$packages"
# Plain stand-ins for the device's native libraries that the code and its SDKs load: empty shared
# libraries for this host, found through java.library.path in the tests; the live component that
# the stand-in API server hands out is one too.
mkdir -p "$t/native" "$t/classes/stubserver/app"
for lib in openh264 encoder QuCore-ThirdParty QuCore tdrecorder_jni native-lib ffmpeg; do
  [ -f "$t/native/lib$lib.so" ] || gcc -shared -o "$t/native/lib$lib.so" -x c /dev/null
done
[ -f "$t/classes/stubserver/app/libksylive.so" ] || gcc -shared -o "$t/classes/stubserver/app/libksylive.so" -x c /dev/null
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bokecc.dance
PROPS
