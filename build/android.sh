#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun in generate-sources, from the project root):
# unpacks the AAR dependencies, compiles the resources with Debian's aapt into R classes and
# target/resources.ap_, compiles the AIDL interfaces, builds the native stand-ins of stubs/native,
# puts the VPN's helper programs into target/native and tells Robolectric where the resources are.
# $1: the R packages of the project besides the manifest's (colon separated).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r $T/native

res_args=(); pkgs="$1"
unpack() { # $1 aar, $2 classes dir
  local aar=$1 name; name=$(basename "$aar" .aar)
  local x=$T/aar-x/$name
  if [ ! -f "$x/.done" ] || [ "$aar" -nt "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }
      # Kotlin finds top-level functions (extensions) through the module file
      [ -f "$j" ] && { unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$2" || [ $? = 11 ]; }
    done
    if [ -d "$x/res" ]; then   # aapt 1 knows no <id name=".."/> tag
      { grep -rl '<id name=' "$x/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    fi
    touch "$x/.done"
  fi
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
  local p; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  # a package whose R.java the sources hold (androidx.lifecycle.runtime, ...) keeps that file
  [ -n "$p" ] && [ ! -f "src/main/java/${p//.//}/R.java" ] && pkgs="$pkgs:$p"
  return 0
}
for a in $T/aar/*.aar; do [ -f "$a" ] && unpack "$a" $T/classes; done
for a in $T/aar-test/*.aar; do
  [ -f "$a" ] && [ ! -f "$T/aar/$(basename "$a")" ] && unpack "$a" $T/test-classes
done

# R classes and the resource apk
args=(package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res)
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt "${args[@]}" "${res_args[@]}" -I $FRAMEWORK --extra-packages "${pkgs#:}" -F $T/resources.ap_

# AIDL interfaces of src/main/aidl -> Java beside the R classes (Debian's aidl)
if [ -d src/main/aidl ]; then
  grep -rlE '^(oneway )?interface' src/main/aidl | xargs -r aidl --lang=java -I src/main/aidl -o $T/generated-sources/r
fi

# native stand-ins: stubs/native/<lib>.c -> target/native/lib<lib>.so
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  so=$T/native/lib$(basename "$c" .c).so
  [ "$so" -nt "$c" ] || gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$so" "$c"
done

# helper programs in the layout of the native library dir: stubs/bin/<name> and the machine's
# shadowsocks-libev programs -> target/native/lib<name>.so
for b in stubs/bin/*; do [ -f "$b" ] && install -m 755 "$b" $T/native/lib$(basename "$b").so; done
for p in ss-local ss-tunnel; do
  if command -v $p >/dev/null; then ln -sf "$(command -v $p)" $T/native/lib$p.so; fi
done

# where Robolectric finds the compiled resources and the manifest
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
P
