#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes on the class path (target/classes, or target/test-classes for
# the test-only ones), and runs Debian's aapt over the app's resources and the AARs' res/ folders.
# It writes R.java for the app and for each AAR package, the resource APK and the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
framework_res=$1
out=target
mkdir -p $out/aar $out/classes $out/test-classes/com/android/tools $out/generated-sources/r
res_dirs=() packages=()
for aar in $out/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        case $name in
            androidx.test.*) unzip -qo "$dir/classes.jar" -d $out/test-classes ;;
            *) unzip -qo "$dir/classes.jar" -d $out/classes ;;
        esac
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
extra=$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework_res" -J $out/generated-sources/r -F $out/resources.ap_ \
    --extra-packages "$extra"
base=$(pwd)
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$out/resources.ap_
android_custom_package=com.teltador.xingdyg
PROPS
