#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs that dependency:copy-dependencies put in
# target/aar, puts their classes on the class path, and has Debian's aapt make R (for the app and
# every AAR package) and the resource apk that Robolectric's binary resources mode loads.
set -e
cd "$(dirname "$0")"
rm -rf target/aar-x
mkdir -p target/aar-x target/generated-sources/r target/classes target/test-classes/com/android/tools
res=()
packages=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    # Robolectric's own AARs (androidx.test) serve the tests only.
    case $name in
        androidx.test.*) classes=target/test-classes ;;
        *) classes=target/classes ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$classes"
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m -J target/generated-sources/r -F target/resources.ap_ \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.braralix.flashlight
PROPERTIES
