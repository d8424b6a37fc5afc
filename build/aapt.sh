#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (target/classes; androidx.test ones in target/test-classes) and runs aapt over the
# app's resources, assets and theirs, generating R for the app and every other R package the code reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$(realpath "$OLDPWD/$aar")")
  fi
  if [ -f "$dir/classes.jar" ]; then
    case "$name" in
      androidx.test*) out="$target/test-classes" ;;
      *) out="$target/classes" ;;
    esac
    case "$name" in
      # stubs/com/viewpagerindicator/TabPageIndicator.java stands in for the library's class
      com.mcxiaoke.viewpagerindicator*) (cd "$out" && unzip -qo "$OLDPWD/$dir/classes.jar" -x 'com/viewpagerindicator/TabPageIndicator*') ;;
      *) (cd "$out" && jar xf "$OLDPWD/$dir/classes.jar") ;;
    esac
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# apklibs (sources and res, no jar): their sources join the build from target/apklib-src
for apklib in "$target"/aar/*.apklib; do
  [ -e "$apklib" ] || continue
  dir="$target/aar-unpacked/$(basename "$apklib" .apklib)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" "$target/apklib-src"
    (cd "$dir" && jar xf "$(realpath "$OLDPWD/$apklib")")
    cp -r "$dir/src/." "$target/apklib-src/"
  fi
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# R packages that the app's own code reads besides its own
packages+=(com.cj.xinhai.show.pay com.teltavik.unipay_sdk com.viewpagerindicator com.unicom.dcLoader)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
