#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied, puts their classes on the class path and
# runs Debian's aapt to make R for the app, its player-service package and each library package, plus the
# resource APK and test_config.properties that Robolectric reads.  Called by the pom: aapt.sh <target> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
base=$(cd "$target/.." && pwd)
res_args=(-S "$base/src/main/res"); packages=com.ixnenix.playerservice.module
for kind in main test; do
    classes=$target/classes; [ $kind = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target"/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/$kind/$(basename "$aar" .aar)
        if [ ! -e "$dir.done" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                # 11: a jar that holds nothing but META-INF
                [ ! -e "$jar" ] || unzip -qqo "$jar" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]
            done
            touch "$dir.done"
        fi
        [ $kind = main ] || continue
        [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    --extra-packages "$packages" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixnenix.gym7
PROPS
