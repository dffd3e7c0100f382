#!/usr/bin/env bash
# Android resource step for the plain-Maven build (run by exec-maven-plugin at generate-sources).
#   1. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#   2. puts each AAR's classes.jar (and libs/*.jar) into target/classes (main) or
#      target/test-classes (test-only AARs) -- Maven puts no AAR on a class path
#   3. runs aapt on src/main/res + every AAR's res/ -> R.java for the app package and, via
#      --extra-packages, for every AAR package that had an R class (non-empty R.txt),
#      plus target/app-resources.ap_ (binary resources that Robolectric loads)
#   4. writes com/android/tools/test_config.properties for Robolectric onto the test class path
set -euo pipefail
BASEDIR=${1:-$(pwd)}
cd "$BASEDIR"
T=target
ANDROID_JAR=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v unzip >/dev/null || { echo "android-res.sh: unzip not found: apt-get install unzip" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$ANDROID_JAR" ] || { echo "android-res.sh: $ANDROID_JAR missing: apt-get install android-framework-res" >&2; exit 1; }
MANIFEST=src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

res_args=(-S src/main/res)
asset_args=(); [ -d src/main/assets ] && asset_args+=(-A src/main/assets)
# Packages whose code names an R of its own: the file picker (a library of its own once), the Facebook SDK
# (named as one R class, as its 4.x line had it; the 7.x AARs split it by module) and the epub reader stand-in
pkgs=(com.evvinor.mediastore_module com.facebook com.folioreader)
for scope in main test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/$scope/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$dest"
    done
    [ "$scope" = main ] || continue      # test-only AARs: classes only (androidx.test:core's R is unused here)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
    fi
    if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then
      asset_args+=(-A "$dir/assets")
    fi
    if [ -s "$dir/R.txt" ]; then         # the AAR's code was compiled against an R class of its own package
      pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -F "$APP_PKG" | sort -u | paste -sd: - || true)

GEN=$T/generated-sources/aapt
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  -I "$ANDROID_JAR" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$T/app-resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/$MANIFEST
android_resource_apk=$BASEDIR/$T/app-resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: R for $APP_PKG + ${#pkgs[@]} AAR packages, $(( ${#res_args[@]} / 2 )) res dirs -> $T/app-resources.ap_"
