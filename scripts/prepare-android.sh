#!/usr/bin/env bash
# Build step (phase generate-sources): unpacks the AAR dependencies that Maven copied to
# target/aars, puts their classes on the compile and test class paths, and compiles the app's
# resources, assets and manifest with Debian's aapt into R.java and target/resources.ap_.
# Usage: prepare-android.sh TARGET_DIR R_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1 rdir=$2 framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)

explode() { # $1: folder of AARs, $2: classes folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # unzip exits 11 when a jar has no manifest to leave out.
            [ ! -e "$jar" ] || unzip -qq -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]
        done
    done
}
explode "$target/aars/main" "$target/classes"
explode "$target/aars/test" "$target/test-classes"

mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --extra-packages androidx.core:androidx.browser \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    -S "$(ls -d "$target"/aars/main/browser-*/ | head -1)res" \
    -S "$(ls -d "$target"/aars/main/core-*/ | head -1)res" \
    -A "$base/src/main/assets" -I "$framework" -J "$rdir" -F "$target/resources.ap_"
