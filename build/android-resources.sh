#!/usr/bin/env bash
# Unpacks the AARs so javac and surefire see their classes, then links the app's resources with
# Debian's aapt into cn.lorlemex.watch.R and the resources apk that Robolectric reads.
# Arguments: the module directory and its build directory.
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: class output folder
    local aar name dir jar
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        if [ ! -f "$aar" ]; then continue; fi
        name=$(basename "$aar" .aar)
        dir="$out/aars/$name"
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$out/aar-files" "$out/classes"
unpack "$out/aar-test-files" "$out/aar-test-classes"

res=(-S "$base/src/main/res")
packages=()
for dir in "$out"/aars/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$out/generated-sources/r" "$out/robolectric" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I "$framework" -J "$out/generated-sources/r" \
    ${extra:+--extra-packages "$extra"} -F "$out/robolectric/resources.ap_"
cp "$base/src/main/AndroidManifest.xml" "$out/robolectric/AndroidManifest.xml"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$out/robolectric/AndroidManifest.xml
android_resource_apk=$out/robolectric/resources.ap_
android_custom_package=cn.lorlemex.watch
EOF
