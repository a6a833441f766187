#!/bin/bash
# Run by pom.xml (generate-sources), after maven-dependency-plugin copied every AAR to target/aar:
# unpack each AAR, put its classes into target/classes (so javac and surefire see them),
# compile app + library resources with Debian's aapt into target/resources.ap_ and R.java
# for the app and every library package into target/r, and point Robolectric at the result.
set -eu
command -v aapt >/dev/null || { echo "aar.sh: needs apt-get install aapt android-framework-res" >&2; exit 1; }
T=target S=(-S src/main/res) A=() P=()
[ -d src/main/assets ] && A=(-A src/main/assets)
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    S+=(-S "$d/res")
    P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  [ -d "$d/assets" ] && A+=(-A "$d/assets")
done
mkdir -p $T/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/r \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
