#!/usr/bin/env bash
# Build step for the support library's AARs, which Maven copies but cannot use: unpacks each AAR,
# adds its classes to the class path (the main classes folder), and has Debian's aapt build the
# resource apk and R from the app's resources and the AARs' own.
# Usage: aar-build.sh AAR_DIR CLASSES_DIR R_SOURCES_DIR RESOURCE_APK (run from the project root)
set -euo pipefail
aars=$1 classes=$2 rsources=$3 apk=$4
mkdir -p "$classes" "$rsources"
libres=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    # support-v4's classes.jar holds only META-INF, which unzip reports as exit 11.
    unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || [ $? -eq 11 ]
    if [ -n "$(find "$dir/res" -type f 2>/dev/null)" ]; then
        libres+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$rsources" -F "$apk"
