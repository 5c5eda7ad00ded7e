#!/usr/bin/env bash
# The Android part of the build, run by Maven (pom.xml) before the compile: it unpacks the AARs'
# classes, makes R and the resource apk with Debian's aapt, writes BuildConfig, and tells
# Robolectric where the manifest and the resources are (test_config.properties).
# Usage: android-build.sh PUSH_TOPICS
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $framework ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi

out=target
gen=$out/generated-sources/android
rm -rf $out/aar $gen
mkdir -p $out/aar $gen/com/valvonix/app $out/classes $out/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $out/aars/*/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  classes=$out/classes
  if [[ $aar == */test/* ]]; then classes=$out/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -qo "$jar" -d $classes
  done
  if [ ! -d "$dir/res" ]; then continue; fi
  # aapt 10 knows API 29: newer folders are left out, newer forms are written the old way.
  find "$dir/res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
    -e 's|<id name="([^"]+)"/>|<item name="\1" type="id"/>|g' {} +
  res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done

aapt package -f -m --auto-add-overlay -I $framework -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $gen -F $out/resources.apk

cat > $gen/com/valvonix/app/BuildConfig.java <<JAVA
package com.valvonix.app;

public final class BuildConfig {
    public static final String PUSH_TOPICS = "$1";
}
JAVA

cat > $out/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.apk
PROPERTIES
