#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class paths,
# links the app's and the AARs' resources with aapt (R classes and the resource APK that
# Robolectric loads) and builds the native-lib stand-in. Usage: android-resources.sh TARGET JAVA_HOME
set -euo pipefail
target=$1; java_home=$2
base=$(cd "$(dirname "$0")" && pwd)
x=$target/aars/x
mkdir -p "$x" "$target/classes" "$target/test-classes"

unpack() {  # unpack AAR $1 and its jars into class folder $2
    local dir=$x/$(basename "$1" .aar)
    if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
        done
    fi
    true
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# Resources: the app's res with every main AAR's res, in one aapt run.
apk=$target/resources.apk
if [ ! -f "$apk" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$target/aars/main" -newer "$apk" | head -1)" ]; then
    res=(-S "$base/src/main/res"); packages=(); assets=$target/assets
    rm -rf "$assets"; mkdir -p "$assets"
    for aar in "$target"/aars/main/*.aar; do
        dir=$x/$(basename "$aar" .aar)
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
        [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
    # aapt 1 rejects @id/x used before its @+id/x: declare every id once.
    ids=$target/ids/values; mkdir -p "$ids"
    { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
      grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$base/src/main/res" "$x"/*/res 2>/dev/null | sed 's/@+id\///' | sort -u |
          sed 's/.*/<item type="id" name="&"\/>/'
      echo '</resources>'; } > "$ids/ids.xml"
    rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
    aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
        "${res[@]}" -S "$target/ids" -A "$assets" -I /usr/share/android-framework-res/framework-res.apk \
        -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$apk"
fi

# native-lib stand-in (stubs/native-lib.c) for System.loadLibrary in MainActivity.
lib=$target/libnative-lib.so
if [ ! -f "$lib" ] || [ "$base/stubs/native-lib.c" -nt "$lib" ]; then
    gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" "$base/stubs/native-lib.c" -o "$lib"
fi
