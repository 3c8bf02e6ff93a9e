#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path and links no
# Android resources, so this unpacks each AAR dependency, puts its classes on the class path and
# links the app's resources with theirs through aapt into R classes and target/resources.ap_.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"; mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(); pkgs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$t/aar/$n"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  out="$t/classes"; case "$n" in androidx.test.*) out="$t/test-classes";; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # androidx (brought by Play services) repeats the support library's resources: its R comes from theirs
    case "$n" in androidx.*) ;; *) res+=(-S "$d/res");; esac
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
v="$t/apklib/viewpagerindicator"; rm -rf "$v"; mkdir -p "$v"; unzip -qo "$t"/aars/*.apklib -d "$v"
res+=(-S "$v/res"); pkgs+=(com.viewpagerindicator)
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.bravitra.agplove53.y2014.jinjubus
P
