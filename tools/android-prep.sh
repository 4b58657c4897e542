#!/usr/bin/env bash
# Unpacks the AARs Maven copied (classes onto the class paths), runs aapt to make R and the
# resource apk, and writes Robolectric's test_config.properties. Called by Maven (generate-sources).
set -euo pipefail
base=$1; build=$2
aars=$build/aar-files; work=$build/aar
mkdir -p "$work" "$build/classes" "$build/test-classes" "$build/generated-sources/r"

unpack() { # $1 zip, $2 dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

resdirs=(); pkgs=()
for scopedir in "$aars"/*; do
  [ -d "$scopedir" ] || continue
  scope=$(basename "$scopedir")
  if [ "$scope" = test ]; then out=$build/test-classes; else out=$build/classes; fi
  for aar in "$scopedir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$work/$scope/$name
    [ -d "$dir" ] || unpack "$aar" "$dir"
    if [ ! -e "$out/.aar-done/$name" ]; then
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unpack "$jar" "$out"
      done
      rm -f "$out/META-INF/MANIFEST.MF"
      mkdir -p "$out/.aar-done" && touch "$out/.aar-done/$name"
    fi
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && [ "$pkg" != com.callarix.widget ] && pkgs+=("$pkg")
    fi
  done
done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${resdirs[@]}" \
  -J "$build/generated-sources/r" "${extra[@]}" "${assets[@]}" \
  -F "$build/resources.apk"

cfg=$build/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.apk
android_custom_package=com.callarix
PROPS
