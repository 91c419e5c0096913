#!/bin/bash
# Resource step of the Maven build (exec-maven-plugin, generate-sources):
# Debian's aapt compiles src/main/res and the unpacked AARs' res/ into the R classes
# (target/generated-sources/r) and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/src  # the app module copies the selected sources afresh
mkdir -p $T/generated-sources/r $T/test-config/com/android/tools $T/lib-res
for f in $T/aar/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -x 'jni/*' 'assets/*' -d "$d"; }
  [ -f "$d/classes.jar" ] || (cd "$d" && jar cf classes.jar -C . AndroidManifest.xml)
done
# Library res/, rewritten where Debian's aapt (API 29) can't read it: <id name=..> tags, android:lStar,
# macros, fractions as dimens, forward @id references, and resource folders for API levels above 29.
RES_ARGS=()
PACKAGES=()
for aar in $T/aar/*/; do
  aar=${aar%/}
  name=$(basename "$aar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -d "$aar/res" ] || continue
  PACKAGES+=("$pkg")
  out=$T/lib-res/$name
  if [ ! -d "$out" ]; then
    cp -r "$aar/res" "$out"
    find "$out" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    python3 - "$out" <<'PY'
import os, re, sys
files = [os.path.join(d, f) for d, _, fs in os.walk(sys.argv[1]) for f in fs if f.endswith('.xml')]
text = {f: open(f, encoding='utf-8').read() for f in files}
macros = {}
for f, s in text.items():
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s))
for f, s in text.items():
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
    t = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], t)
    t = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<id name="([^"]*)">[^<]*</id>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    t = re.sub(r' android:lStar="[^"]*"', '', t)
    t = re.sub(r'\s*<attr name="android:lStar"/>', '', t)
    t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item format="fraction" name="\1" type="dimen">\2</item>', t)
    if '/layout' in f:
        t = t.replace('"@id/', '"@+id/')
    t = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', t)
    if t != s:
        open(f, 'w', encoding='utf-8').write(t)
PY
  fi
  RES_ARGS+=(-S "$out")
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" io.tangerine.beaconreceiver.android.sdk | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${RES_ARGS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA"
# android:lStar (API 31) is left out above: its styleable index reads the library's own lStar.
find $T/generated-sources/r -name R.java -exec sed -i -E \
  's/(public static final int ColorStateListItem_)lStar = ([0-9]+);/&\n    \1android_lStar = \2;/' {} +
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galletor.tabioapp
PROPS
