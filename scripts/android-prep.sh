#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files, puts their classes on the
# class path (main: target/classes, test-only AARs: target/test-classes), and runs Debian's aapt over
# src/main/res and every library's res: R.java for the app and each library package, the resources
# apk, and the test_config.properties that Robolectric reads.
set -euo pipefail
base=$(cd "$1" && pwd)
target=$base/target
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=()
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  dir=$target/aar/$name
  unzip -qo "$file" -d "$dir"
  case $name in
    monitor*|espresso-idling-resource*) classes=$target/test-classes ;;
    *) classes=$target/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.solrevia.outthedoor
PROPS
