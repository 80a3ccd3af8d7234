#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks the AAR dependencies onto the class
# path, prepares their res/ for Debian's aapt, and builds R.java and target/resources.ap_.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
libres=$target/aar-res
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

# 1. Classes: each AAR's classes.jar and libs/*.jar go into target/classes (test AARs into
#    target/test-classes); its res/ is copied once, rewritten for aapt v1.
stamp=$target/aars.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$aars" -name '*.aar' -newer "$stamp")" ]; then
  rm -rf "$libres"; mkdir -p "$libres" "$target/classes" "$target/test-classes"
  : > "$target/aar-packages.txt"
  for scope in compile test; do
    [ -d "$aars/$scope" ] || continue
    out=$target/classes; [ $scope = test ] && out=$target/test-classes
    for aar in "$aars/$scope"/*.aar; do
      name=$(basename "$aar" .aar)
      tmp=$target/aar-tmp/$name; rm -rf "$tmp"; mkdir -p "$tmp"
      unzip -qo "$aar" -d "$tmp"
      for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
      done
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
      [ $scope = compile ] && [ -n "$pkg" ] && echo "$pkg" >> "$target/aar-packages.txt"
      if [ $scope = compile ] && [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
        cp -r "$tmp/res" "$libres/$name"
      fi
    done
  done
  rm -rf "$target/aar-tmp"
  python3 "$base/scripts/fix-res.py" "$libres"
  touch "$stamp"
fi

# 2. aapt: the app's R.java and the resource apk Robolectric reads.
mkdir -p "$gen"
resargs=(-S "$base/src/main/res")
for d in "$libres"/*; do resargs+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${resargs[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_"
# Inner classes made non-final, so that the small R classes below can extend them.
sed -i 's/public static final class/public static class/' "$gen/com/obmeza/R.java"

# 3. One small R per library package, and per app package that uses R unimported; each inner
#    class extends the app's, which holds every id.
types=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$gen/com/obmeza/R.java")
for pkg in $(sort -u "$target/aar-packages.txt") app.chat app.biometric app.dialog com.obmeza.databinding; do
  [ "$pkg" = com.obmeza ] && continue
  dir=$gen/$(echo "$pkg" | tr . /); mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends com.obmeza.R.$t {}"; done
    echo "}"
  } > "$dir/R.java"
done
