#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar, puts their classes on the class path,
# makes their resources readable by aapt v1, and runs aapt once for the app and every library
# package: R.java into target/generated-sources/r, the resource package into target/resources.ap_,
# and the test config with which Robolectric finds both.
set -euo pipefail
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
rm -rf "$t/aarx" "$t/generated-sources/r"
mkdir -p "$t/aarx" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
for kind in main test; do
    dest=$t/classes; [ "$kind" = test ] && dest=$t/test-classes
    for aar in "$t/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        d=$t/aarx/$kind/$(basename "$aar" .aar)
        mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 'module-info.class'
        done
    done
done

# aapt v1 cannot read some newer resource syntax: patch the unpacked copies.
res_args=() pkgs=com.Dalrevex.Driver
for d in $(ls -d "$t"/aarx/main/* | sort); do
    [ -s "$d/R.txt" ] && pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    [ -d "$d/res" ] || continue
    rm -rf "$d"/res/*-v3?
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
done

[ -d src/main/res ] && res_args=(-S src/main/res "${res_args[@]}")
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" "${res_args[@]}" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$pkgs"

root=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.Dalrevex.Driver
PROPS
