#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml). Puts the classes of the AARs that pom.xml copies to
# target/aar on the class paths, links the app's and the AARs' resources with Debian's aapt into
# R classes and a resource table, and tells Robolectric where the manifest and the table are.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar/x" "$out/generated-sources/aapt"
mkdir -p "$out/aar/x" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/aapt"

res=()
packages=()
for kind in main test; do
    classes=$out/classes
    [ "$kind" = test ] && classes=$out/test-classes
    for aar in "$out/aar/$kind"/*.aar; do
        dir=$out/aar/x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ "$kind" = main ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            if [ -d "$dir/res" ]; then
                # aapt1 reads neither <id name="x"/> nor android:lStar (newer than its framework).
                find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
                    -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
                res+=(-S "$dir/res")
            fi
        fi
    done
done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/aapt" -F "$out/resources.ap_"
# The committed src/main/java/com/example/R.java stands for the app's own R class.
rm "$out/generated-sources/aapt/com/example/R.java"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.example
EOF
