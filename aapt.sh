#!/bin/sh
# Runs in generate-sources, after maven-dependency-plugin copied every AAR of the build to target/aars.
#  1. unpacks each AAR to target/aar/<name>/
#  2. extracts its classes.jar (and libs/*.jar) into target/classes, so javac and Robolectric see them
#  3. compiles src/main/res + every AAR's res/ with aapt into target/renbetro.ap_ (Robolectric's
#     android_resource_apk) and writes R.java for the app and for every library package
#     into target/generated-sources/r (added as a source root by exec-maven-plugin).
set -eu
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null; then
  echo "aapt.sh: needs Debian packages: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
RES="-S src/main/res"
ASSETS=""
if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
PKGS=""
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES="$RES -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
# material-tap-target-prompt 1.10.0 re-declares appcompat 27's attrs iconTint/iconTintMode with another
# format; aapt rejects that ("already defined with incompatible format"), so drop the library's copies.
for f in "$T"/aar/uk.co.samuelwall.material-tap-target-prompt-*/res/values/values.xml; do
  if [ -f "$f" ]; then
    sed -i -e '/<attr format="reference" name="iconTint"\/>/d' -e '/<attr format="enum" name="iconTintMode">/,/<\/attr>/d' "$f"
  fi
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I "$FRAMEWORK" \
  --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" \
  -F "$T/renbetro.ap_"
