#!/usr/bin/env bash
# Run by Maven (pom.xml). Maven puts no AAR on a class path, so this unpacks them itself.
#   android-build.sh main FRAMEWORK_RES: each AAR in target/aars/main gives its classes to
#     target/classes and its res/ to aapt, which writes R (app and libraries) into
#     target/generated-sources/r and the resource apk target/resources.ap_ that Robolectric reads.
#   android-build.sh test: each AAR that only the tests use gives its classes to target/test-classes.
set -euo pipefail
cd "$(dirname "$0")"
T=target

unpack() { # AAR, folder it unpacks to, classes folder
    rm -rf "$2" && mkdir -p "$2" "$3"
    unzip -q -o "$1" -d "$2"
    for jar in "$2"/classes.jar "$2"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$3"
    done
    return 0
}

if [ "$1" = test ]; then
    for aar in "$T"/aars/test/*.aar; do
        name=$(basename "$aar")
        [ -f "$T/aars/main/$name" ] || unpack "$aar" "$T/aar/test/${name%.aar}" "$T/test-classes"
    done
    exit 0
fi

framework=$2
res=() packages=()
for aar in "$T"/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/main/$name"
    unpack "$aar" "$dir" "$T/classes"
    if [ -d "$dir/res" ]; then
        # aapt 1 reads neither <id name=".."/> in values nor a format on a re-declared android: attr.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"( *)\/>/<item type="id" name="\1"\2\/>/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -f "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# Layouts may name an @+id before it is declared: declare every id of the app and the libraries.
ids="$T/aar/ids/values"
mkdir -p "$ids"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "$T"/aar/main/*/res 2>/dev/null | sed 's/@+id\///' | sort -u |
        sed 's/.*/    <item type="id" name="&"\/>/'
    echo '</resources>'
} > "$ids/ids.xml"

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res -S "$T/aar/ids" "${res[@]}" \
    -A src/main/assets -I "$framework" -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
