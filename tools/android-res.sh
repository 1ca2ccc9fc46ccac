#!/usr/bin/env bash
# Android build step for a plain Maven build (run by exec-maven-plugin in generate-sources).
#  1. copies src/main/java into target/main-java, less the paths that tools/not-in-build.txt lists
#     (the build compiles that copy; a line "!path" keeps a path inside a listed one);
#  2. unzips classes.jar (and libs/*.jar) of every AAR that maven-dependency-plugin copied to
#     target/aar-files/{main,test}/ into target/classes or target/test-aar-classes;
#  3. runs Debian's aapt over src/main/res plus every AAR's res/: R.java for the app package, the
#     packages the code imports an R from and the libraries' packages, and the resources apk that
#     Robolectric loads (target/resources.ap_);
#  4. writes the kotlinx.android.synthetic accessors of the layouts (tools/gen-synthetic.py).
# usage: android-res.sh <project.basedir> <project.build.directory>
set -euo pipefail
base=$1; build=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

src=$build/main-java
rm -rf "$src"; mkdir -p "$src"
cp -r "$base/src/main/java/." "$src/"
# a line "!path" puts back a path inside a listed one
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$base/tools/not-in-build.txt" | while read -r p; do
  case "$p" in
    "") ;;
    !*) mkdir -p "$src/$(dirname "${p#!}")"; cp -r "$base/src/main/java/${p#!}" "$src/${p#!}" ;;
    *) rm -rf "${src:?}/$p" ;;
  esac
done
echo "android-res: $(find "$src" -name '*.kt' -o -name '*.java' | wc -l) source files in the build"

unpack_classes() { # <aar dir> <dest>
  local d=$1 dest=$2
  mkdir -p "$dest"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest"; fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  return 0
}

for kind in main test; do
  for a in "$build"/aar-files/$kind/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar); dir=$build/aars-$kind/$n
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unzip -qo "$a" -d "$dir"
      # aapt (v1) rejects a format on a framework attr inside declare-styleable: drop the format.
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
          -e 's/<attr format="[^"]*" name="android:([^"]*)"/<attr name="android:\1"/g' \
          -e 's/<attr name="android:([^"]*)" format="[^"]*"/<attr name="android:\1"/g'
      fi
    fi
  done
done

S=(); P=(com.selvoro.video.player tv.com.selvoro.sessioncontroller tv.com.selvoro.commons
  br.com.quasara.android.subscriber_club_lib com.selvoro.globovendassdk br.com.alsavel.avcapiclient)
for d in "$build"/aars-main/*/; do
  d=${d%/}
  unpack_classes "$d" "$build/classes"
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$p" ] && P+=("$p")
done
for d in "$build"/aars-test/*/; do
  [ -d "$d" ] && unpack_classes "${d%/}" "$build/test-aar-classes"
done

gen=$build/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${S[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$build/resources.ap_"
python3 "$base/tools/gen-synthetic.py" "$base/src/main/res" br.tv.horizonte.android.premierefc "$gen"
echo "android-res: $(( ${#S[@]} / 2 )) AAR res dirs, $(find "$gen" -name R.java | wc -l) R.java files, apk $(stat -c %s "$build/resources.ap_") bytes"
