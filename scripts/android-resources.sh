#!/usr/bin/env bash
# Puts the androidx AARs on the class path and links the app's resources with Debian's aapt.
# Called by Maven in generate-sources with the build directory (target/) as its argument.
set -euo pipefail
target=$1
root=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
gen=$target/generated-sources/aapt
rm -rf "$work" "$gen" && mkdir -p "$work" "$gen" "$target/classes"
res_args=(-S "$root/src/main/res")
packages=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
  dir=$work/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Old aapt knows <item type="id"> but not <id>; API 29 has no android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    res_args+=(-S "$dir/res")
  fi
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$target/classes/META-INF/MANIFEST.MF" "$target/classes/module-info.class" "$target/classes/META-INF/versions"
extra=$(printf '%s\n' "${packages[@]:1}" | sort -u | grep -vx "${packages[0]}" | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -J "$gen" --custom-package "${packages[0]}" --extra-packages "$extra" -F "$target/resources.ap_"
# androidx.core reads ColorStateListItem_android_lStar, which the dropped attribute would have given.
for r in $(grep -rl 'int ColorStateListItem_lStar' "$gen"); do
  sed -i -E 's#^( *)public static (final )?int ColorStateListItem_lStar *= *([^;]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#' "$r"
done
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ir.selvaria.academy.v2
PROPS
# The stand-in server's certificate for training-site.example, trusted by the test JVM.
[ -f "$target/stub-keystore.p12" ] || keytool -genkeypair -alias stub -keyalg RSA -dname CN=training-site.example \
  -ext SAN=dns:training-site.example -validity 3650 -storetype PKCS12 -keystore "$target/stub-keystore.p12" \
  -storepass stubpass -keypass stubpass >/dev/null 2>&1
