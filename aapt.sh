#!/bin/bash
# Called by the Maven build (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar-files, puts their classes on the class path, and links src/main/res with theirs into
# R classes and the resource apk that Robolectric reads. Arguments: target dir, framework-res.apk,
# the JDK's jar tool.
set -e
T=$1
FRAMEWORK=$2
JAR=$3
rm -rf "$T/aar" "$T/aapt2" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/aapt2" "$T/generated-sources/aapt" "$T/classes"
RES=()
PKGS=com.fenvara.blelib
for f in "$T"/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    d="$T/aar/$n"
    mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$T/classes" && "$JAR" xf "$j"); fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        aapt2 compile --dir "$d/res" -o "$T/aapt2/$n.zip"
        RES+=(-R "$T/aapt2/$n.zip")
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt2 compile --dir src/main/res -o "$T/aapt2/app.zip"
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${RES[@]}" -R "$T/aapt2/app.zip" --extra-packages "$PKGS" \
    --java "$T/generated-sources/aapt" -o "$T/resources.ap_"
