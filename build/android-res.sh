#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt), runs Debian's aapt to
# make R and the packaged resources, and writes the config Robolectric reads to find them.
set -e
FRAMEWORK="$1"
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/android-test-config/com/android/tools"
RES=(-S src/main/res)
PKGS=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$T/aar/$name"
    [ -f "$T/aar/$name/classes.jar" ] && unzip -q -o "$T/aar/$name/classes.jar" -d "$T/classes"
    # Debian's aapt and framework-res predate <id name=".."/> in values (written as <item type="id">)
    # and android:lStar (dropped).
    ls "$T"/aar/"$name"/res/values*/*.xml >/dev/null 2>&1 && sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr name="android:lStar"\s*/>||g' -e '/<item name="android:lStar">/d' "$T"/aar/"$name"/res/values*/*.xml
    if [ -d "$T/aar/$name/res" ] && [ -n "$(ls -A "$T/aar/$name/res")" ]; then
        RES+=(-S "$T/aar/$name/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$T/aar/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --non-constant-id --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
    -I "$FRAMEWORK" --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The compiled libraries still read R.styleable.ColorStateListItem_android_lStar: point it at lStar.
find "$T/generated-sources/r" -name R.java -exec sed -i \
    's|\(\s*\)public static int ColorStateListItem_lStar = \([0-9]*\);|&\n\1public static int ColorStateListItem_android_lStar = \2;|' {} +
cat > "$T/android-test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralvetix.powerdialer
PROPS
