#!/usr/bin/env bash
# Does for the Maven build what the Android build tools would: unpacks the AARs that
# maven-dependency-plugin copied to target/aar, links the app's and the libraries'
# resources with Debian's aapt (R for every package, one resource APK), builds the
# skychart engine stand-in (stubs/skychart) and writes Robolectric's test_config.properties.
# usage: prepare-android.sh APP_PACKAGE [BUILD_DIR]   (run from the project root by Maven)
set -euo pipefail
cd "$(dirname "$0")/.."
app_package=${1:-com.norvelin.skysafari8pro}
t=${2:-target}
framework=/usr/share/android-framework-res/framework-res.apk
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")

# 1. AAR classes (classes.jar, libs/*.jar) where javac and surefire see them; library res.
unpack() {  # aar dir, classes dir
    local aar=$1 out=$2 name tmp
    name=$(basename "$aar" .aar)
    tmp=$t/aar/unpacked/$name
    if [ ! -d "$tmp" ]; then
        mkdir -p "$tmp"
        unzip -q -o "$aar" -d "$tmp"
        mkdir -p "$out"
        for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
    fi
    return 0
}
for aar in $t/aar/main/*.aar; do unpack "$aar" $t/aar-classes; done
for aar in $t/aar/test/*.aar; do unpack "$aar" $t/aar-test-classes; done
mkdir -p $t/classes $t/test-classes
cp -r -u $t/aar-classes/. $t/classes/
cp -r -u $t/aar-test-classes/. $t/test-classes/

# 2. Resources.
res_args=(-S src/main/res)
packages=()
for dir in $t/aar/unpacked/*/; do
    name=$(basename "$dir")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        [ -d "$t/lib-res/$name" ] || python3 tools/linkable-res.py "$dir/res" "$t/lib-res/$name"
        [ -d "$t/lib-res/$name" ] && res_args+=(-S "$t/lib-res/$name")
    fi
done
gen=$t/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" $t/android
sed "s/com\.norvelin\.skysafari8pro/$app_package/g" src/main/AndroidManifest.xml > $t/android/AndroidManifest.xml
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M $t/android/AndroidManifest.xml -I "$framework" "${res_args[@]}" "${assets[@]}" \
    -J "$gen" -F $t/android/resources.ap_ \
    --custom-package com.norvelin.skysafari \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# androidx.core reads the lStar slot under its android: name; aapt 10 knows no android:lStar.
sed -i 's/^\( *public static final int ColorStateListItem\)_lStar = \([0-9]*\);/&\n\1_android_lStar = \2;/' \
    $(grep -rl 'ColorStateListItem_lStar' "$gen")

# 3. The skychart engine stand-in.
mkdir -p $t/native
gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" \
    stubs/skychart/*.c -o $t/native/libskychart.so -lm

# 4. Robolectric's view of the built app.
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(readlink -f $t/android/AndroidManifest.xml)
android_resource_apk=$(readlink -f $t/android/resources.ap_)
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.norvelin.skysafari
EOF
