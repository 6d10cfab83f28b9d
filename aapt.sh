#!/bin/sh
# Unpacks the AARs listed by dependency:build-classpath, then runs Debian's aapt to
# generate R.java (app + every library package) and the resources APK for Robolectric.
# usage: aapt.sh <basedir> <builddir>
set -eu
B=$1; T=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/aars" "$T/assets"; mkdir -p "$GEN" "$T/aars" "$T/classes" "$T/test-classes" "$T/assets"
if [ -d "$B/src/main/assets" ]; then cp -R "$B/src/main/assets/." "$T/assets/"; fi
RES=""; PKGS=""
unpack() { # $1 = list file, $2 = where classes.jar contents go, $3 = 1 to collect res/assets/package
  [ -s "$1" ] || return 0
  for aar in $(tr ':' ' ' < "$1"); do
    d=$T/aars/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    if [ "$3" != 1 ]; then continue; fi
    if [ -d "$d/res" ]; then
      RES="$RES -S $d/res"
      # AAPT2-only <id name="x"/> (lifecycle >= 2.3, savedstate >= 1.1) -> aapt1 syntax
      find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
    fi
    if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$T/assets/"; fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
  done
}
unpack "$T/aars.txt" "$T/classes" 1
unpack "$T/aars-test.txt" "$T/test-classes" 0
# -S order is precedence (first wins): app res, then AARs in Maven's dependency order
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" $RES -A "$T/assets" -I "$FW" \
  -J "$GEN" --extra-packages "com.velrolio.sdk$PKGS" -F "$T/resources.ap_"
