#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpack the AARs (their classes into target/aar-classes), then let
# Debian's aapt compile the app's and the libraries' resources into target/resources.ap_ and the R classes.
# Usage: build/resources.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aar" "$target/aar-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/deps/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$target/aar-classes" 2>/dev/null || true
        unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$target/aar-classes" 2>/dev/null || true; fi
    done
    # What the API 29 framework and aapt's older format can't read: androidx.core's android:lStar, which that
    # framework lacks, <id> tags, and framework attributes given a format again (constraintlayout).
    if [ -f "$dir/res/values/values.xml" ]; then
      sed -i -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' \
        -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' \
        -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"/>|<attr name="\1"/>|' "$dir/res/values/values.xml"
    fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    # The first commit holds androidx.cardview's R itself.
    [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.ixnevio.barsun_driver
PROPS
