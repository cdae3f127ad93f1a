#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes into target/classes, makes the R classes with Debian's aapt (v1) from the app's
# and the libraries' resources, and tells Robolectric where the resources are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/ids"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/ids/values" "$T/test-classes/com/android/tools"

res_args=() packages=()
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither newer resource folders nor some newer forms: rewrite them.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# aapt v1 rejects an @id that is used before its @+id: declare every @+id up front.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$T"/aar/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$T/ids/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$T/ids" "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/res.apk"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$T/res.apk
android_custom_package=quanovex.biz.twostrokemaintenance
EOF
