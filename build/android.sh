#!/bin/bash
# Android part of the Maven build (pom.xml runs it in generate-sources):
# unzips each AAR's classes onto the class path (test-only AARs onto the test class path),
# makes R and resources.ap_ with aapt from the manifest, src/main/res, src/main/assets and each AAR's res,
# writes Robolectric's test_config.properties, and compiles the app's native library libNetWork.
set -e
target="$1"; framework="$2"; javahome="$3"
aars="$target/aar"; classes="$target/classes"; testclasses="$target/test-classes"
mkdir -p "$classes" "$testclasses" "$target/generated-sources/r" "$target/native"

unpack() { # aar, class dir
    local name dir
    name=$(basename "$1" .aar); dir="$aars/x/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }
    done
    return 0
}

res_args=(); packages=()
for aar in "$aars"/main/*.aar; do
    unpack "$aar" "$classes"
    dir="$aars/x/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$aars"/test/*.aar; do
    [ -f "$aars/main/$(basename "$aar")" ] || unpack "$aar" "$testclasses"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -0 "" --auto-add-overlay --custom-package garneRio.EduYunClient --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# the first commit holds the app's Manifest class; aapt's copy of it is dropped
rm -f "$target/generated-sources/r/garneRio/EduYunClient/Manifest.java"

mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=garneRio.EduYunClient
EOF

gcc -shared -fPIC -O2 -o "$target/native/libNetWork.so" -I"$javahome/include" -I"$javahome/include/linux" \
    src/main/c/NetWork.c
