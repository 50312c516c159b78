#!/usr/bin/env bash
# Unpacks the AAR dependencies, links all resources with aapt into R.java and resources.ap_,
# and tells Robolectric where they are.
set -euo pipefail
t=target
res=(-S src/main/res); pk=()
for f in $t/aar/*.aar; do
  a=${f%.aar}; mkdir -p "$a"; unzip -qo "$f" -d "$a"
  [ -f "$a/classes.jar" ] && unzip -qo "$a/classes.jar" -d $t/classes
  for j in "$a"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  [ -d "$a/res" ] && res+=(-S "$a/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
done
for f in $t/aar-test/*.aar; do unzip -p "$f" classes.jar > $t/tmp.jar && unzip -qo $t/tmp.jar -d $t/test-classes; done
rm -f $t/tmp.jar
mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=dalvenor.kamap_pro\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
