#!/bin/sh
# Unpacks the support library AARs (copied by maven-dependency-plugin) onto the class paths and
# makes R and target/resources.ap_ with Debian's aapt. Run by Maven in generate-sources.
set -e
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar-unpacked"
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
res=""
pkgs=""
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out="$T/classes"
    case "$aar" in
        "$T"/aar/test/*) [ -f "$T/aar/main/$name.aar" ] && continue; out="$T/test-aar-classes" ;;
    esac
    d="$T/aar-unpacked/$name"
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x "META-INF/*" || [ $? = 11 ]; }
    done
    [ "$out" = "$T/classes" ] || continue
    [ -d "$d/res" ] && res="$res -S $d/res"
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
    pkgs="$pkgs:$pkg"
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
