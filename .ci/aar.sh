#!/bin/sh
# Unpacks each AAR given as an argument into target/, puts its classes on the class path and has
# aapt make R for the app and for each library that reads its own R.
set -e
mkdir -p target/classes target/r
res="" packages="" n=0
for aar in "$@"; do
    n=$((n + 1)) dir=target/a$n
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    [ -s "$dir/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.apk --extra-packages "${packages#:}"
javac -d target/classes $(find target/r -name R.java)
