#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar/{main,test}: their classes.jar (and libs) go to the main and
# test class folders. Then links src/main/res with every unpacked AAR's res/ through Debian's aapt: writes R for the app and for each
# library package, the resources apk Robolectric loads, and the test config that names both.
set -e
cd "$(dirname "$0")/.."
T=target
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  mkdir -p "$out"
  for a in "$T"/aar/$kind/*.aar; do
    d=${a%.aar}
    [ -d "$d" ] && continue
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$out" -x 'META-INF/*' || [ $? = 11 ]   # 11: the jar holds nothing but META-INF
    done
  done
done
RES=(-S src/main/res)
PKGS=()
for d in "$T"/aar/main/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ -d "$d/res" ] && PKGS+=("$p")
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.melvoza.ggn_mk_prm.wishdrop
P
