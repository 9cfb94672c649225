#!/usr/bin/env bash
# Unpacks each AAR that the build copied into target/aar-files (its classes into
# target/aar-classes), then runs Debian's aapt over the app's resources and every AAR's resources:
# R for the app and each library package, and the resource package that Robolectric reads
# (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$T"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aars/$name"
    if [ ! -f "$dir/AndroidManifest.xml" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        # Every AAR's classes go to one folder, which the compiler and the tests put on their paths.
        [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$T/aar-classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# support-v4 holds no resources, but AboutActivity reads android.support.v4.R.
packages+=(android.support.v4)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/$T/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.ixlatia.zhaorentong
PROPS
