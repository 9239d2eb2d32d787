#!/usr/bin/env bash
# Unpacks the support library aars copied by maven-dependency-plugin, then has aapt make R.java
# and the resource table (resources.ap_) from src/main/res, the aars' res and the assets.
set -eu
cd "$(dirname "$0")/.."
out=${1:-target}
port=${2:-18080}
unpack() { # dir-of-aars classes-dir
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
            [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" && rm -rf "$2/META-INF"
        fi
    done
}
unpack "$out/aar" "$out/classes"
unpack "$out/test-aar" "$out/test-aar/classes"
res=()
for d in "$out"/aar/*/res; do
    [ -d "$d" ] && [ -n "$(ls -A "$d")" ] && res+=(-S "$d")
done
# strings.xml names the server stand-in's port as ${server.port}: the build's copy gets the number.
rm -rf "$out/res" && cp -r src/main/res "$out/res"
sed -i "s/\${server.port}/$port/g" "$out/res/values/strings.xml"
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.recyclerview \
    -M src/main/AndroidManifest.xml -A src/main/assets -S "$out/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
