#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar-main
# and target/aar-test (their classes into target/classes and target/test-classes), then lets aapt
# make R for the app and for each AAR that has resources, and the resource package Robolectric reads.
set -e
cd "$(dirname "$0")"
res=()
packages=()
for scope in main test; do
    out=target/classes
    [ $scope = test ] && out=target/test-classes
    mkdir -p $out
    for aar in target/aar-$scope/*.aar; do
        name=$(basename "$aar" .aar)
        [ $scope = test ] && [ -e target/aar-main/$name.aar ] && continue
        dir=target/aar-unpacked/$name
        mkdir -p $dir
        unzip -qo "$aar" -d $dir
        for jar in $dir/classes.jar $dir/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $out
        done
        if [ $scope = main ] && [ -n "$(ls -A $dir/res 2>/dev/null)" ]; then
            res+=(-S $dir/res)
            packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1))
        fi
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
