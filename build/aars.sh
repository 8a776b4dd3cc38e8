#!/usr/bin/env bash
# Puts the AARs that pom.xml copies into target/aar onto the class path (target/classes) and makes,
# with Debian's aapt, their R classes and the resource package that Robolectric loads.
set -e
cd target
rm -rf aarx r && mkdir -p aarx r classes/com/android/tools
res=() pkgs=()
for a in aar/*.aar; do
  d=aarx/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes -x META-INF/MANIFEST.MF; done
  if [ -d "$d/res" ]; then
    [ -f "$d/res/values/values.xml" ] && sed -i 's#<id name=#<item type="id" name=#; s#<attr name="android:lStar"/>##' "$d/res/values/values.xml"
    res+=(-S "$d/res")
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -J r -F res.ap_ "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d classes $(find r -name '*.java')
echo "android_resource_apk=$PWD/res.ap_" > classes/com/android/tools/test_config.properties
