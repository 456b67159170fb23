#!/usr/bin/env bash
# Unpacks the support AARs (classes into target/classes, res for aapt), runs Debian's aapt to make
# R and the resource apk, and writes the keys Robolectric reads. Run from target/ by the pom.
set -euo pipefail
base=$1
packages=$2
mkdir -p aars classes test-classes/com/android/tools generated-sources/r
for aar in aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    if [ ! -d "aars/$name" ]; then
        unzip -qo "$aar" -d "aars/$name"
        for jar in "aars/$name/classes.jar" aars/"$name"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
        done
    fi
done
rm -rf classes/META-INF
res=(-S "$base/src/main/res")
for dir in aars/*/res; do res+=(-S "$dir"); done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
    --extra-packages "$packages" -J generated-sources/r -F resources.ap_
rm -f generated-sources/r/com/ixdator/yellochat/Manifest.java
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ixdator.yellochat
PROPS
