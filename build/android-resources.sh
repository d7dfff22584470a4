#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copied the AAR files into target/aar/{main,test}/.
#  1. unzips each AAR; its classes.jar (+ libs/*.jar) go into target/classes (test-only AARs: target/test-classes)
#  2. rewrites android.support.* references of pre-AndroidX libraries to androidx.* (build/Jetify.java)
#  3. runs Debian's aapt (aapt1) over src/main/res plus every library's res/:
#       target/generated-sources/r : R.java for the app package and for every library package (same ids)
#       target/resources.ap_       : binary resources apk, read by Robolectric (binary resource mode)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "missing aapt: apt-get update && apt-get install -y aapt android-framework-res unzip" >&2; exit 1
fi

mkdir -p $T/classes $T/test-classes
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -f "$aar" ] || continue
    # the test copy includes the main AARs too: skip those
    if [ $kind = test ] && [ -f "$T/aar/main/$(basename "$aar")" ]; then rm -f "$aar"; continue; fi
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit 11 = jar has no META-INF to exclude
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
done

# pre-AndroidX libraries (SlidingUpPanelLayout 3.4.0) reference android.support.* -> rewrite to androidx.*
# Only their own packages: androidx.core itself ships classes named android.support.v4.* (AIDL/parcelables) that must stay.
JETIFY_DIRS=(com/sothree)
for d in "${JETIFY_DIRS[@]}"; do java build/Jetify.java "$T/classes/$d"; done

RES_ARGS=(-S src/main/res)
PKGS=()
for dir in $T/aar/main/*/; do
  [ -f "$dir/AndroidManifest.xml" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -A src/main/assets "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_
echo "[aapt] R.java for the app + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages; $T/resources.ap_ $(stat -c %s $T/resources.ap_) bytes"
