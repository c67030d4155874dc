#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks the AARs that maven-dependency-plugin copied
# into target/aars, puts their classes on the class path, and has Debian's aapt make R and the
# resource apk that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
t=$PWD/target
res=() pkgs=()
mkdir -p "$t/aar" "$t/assets" "$t/classes" "$t/test-classes/com/android/tools"

# unpack DIR CLASSES: each AAR in DIR once, its jars into CLASSES
unpack() {
  for aar in "$1"/*.aar; do
    local name dir
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
      done
      [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
    fi
    [ "$2" = "$t/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}

unpack "$t/aars/main" "$t/classes"
# the test scope's copy holds the main AARs too: unpack only the test-only ones
mkdir -p "$t/aars/test-only"
for aar in "$t"/aars/test/*.aar; do
  [ -f "$t/aars/main/$(basename "$aar")" ] || cp "$aar" "$t/aars/test-only/"
done
unpack "$t/aars/test-only" "$t/test-classes"

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.apk"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=ir.zenvodor.app
PROPS
