#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): puts the classes of the AARs in
# target/aar on the class path and links their resources with the app's through Debian's aapt
# into R.java and target/app.ap_, the resource file that Robolectric loads.
# Usage: aar.sh <target dir> <R output dir>
set -euo pipefail
target=$1
rdir=$2
work=$target/aar-res
rm -rf "$work" "$rdir"
mkdir -p "$work" "$rdir" "$target/classes" "$target/test-classes/com/android/tools"

resdirs=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    # A library whose R.txt is empty has no resources of its own to reference.
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        packages+=("$pkg")
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 knows neither <id name> nor a format on a re-declared android: attribute,
        # and rejects forward references to ids declared later in a layout.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        resdirs+=(-S "$dir/res")
    fi
done

rm -f "$target/classes/module-info.class"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${resdirs[@]}" \
    --extra-packages "$extra" \
    -J "$rdir" -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/app.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.ixbera.buquesoffline
EOF
