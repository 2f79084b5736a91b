#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-aars fetched, merges their classes into
# aar-classes.jar, makes every R class with aapt, and writes the resources apk and, for each start mode, the
# com/android/tools/test_config.properties that Robolectric reads (target/robolectric/<mode>/):
#   default: the assets folder given (src/main/assets: BookShelf/BookShelf.xml, the store)
#   book:    src/main/assets without BookShelf/, plus Books/Book.zip and Book.xml made from stubs/book
#   login:   src/main/assets without BookShelf/ (neither store nor bundled book: the login screen)
# Arguments: <aars dir> <target dir> <assets dir>
set -euo pipefail
aars=$1; target=$2; assets=$(cd "$(dirname "$0")/.." && cd "$3" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
app=net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b
# packages whose R the code imports; the app package is the manifest's
extra=net.dravafen.papertrell:net.dravafen.papertrell.baselibrary:net.dravafen.papertrell.papertrellbookshelf
extra=$extra:net.dravafen.papertrell.components.homescreen:net.dravafen.papertrell.components.mediagallery
extra=$extra:net.dravafen.papertrell.components.microapp:net.dravafen.papertrell.components.quiz
extra=$extra:net.dravafen.papertrell.components.menu:net.dravafen.papertrell.components.freeflowcontent
extra=$extra:net.dravafen.papertrell.components.commoncomponents.webbrowser
res=(-S "$base/src/main/res")
merged=$aars/merged.stamp
[ -f "$merged" ] || { rm -rf "$aars/classes"; mkdir -p "$aars/classes"; }
for a in "$aars"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; python3 -m zipfile -e "$a" "$d"; touch "$d"; fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  extra=$extra:$pkg
  [ -f "$merged" ] || [ ! -f "$d/classes.jar" ] || (cd "$aars/classes" && python3 -m zipfile -e "$d/classes.jar" .)
done
[ -f "$merged" ] || { (cd "$aars/classes" && rm -rf META-INF && python3 -m zipfile -c ../aar-classes.jar .); touch "$merged"; }
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$assets" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
for mode in login book; do
  rm -rf "$target/assets-$mode"; cp -r "$base/src/main/assets" "$target/assets-$mode"; rm -rf "$target/assets-$mode/BookShelf"
done
python3 "$base/stubs/book/make-book.py" "$target/assets-book/Books/Book.zip" >/dev/null
# Robolectric reads assets from the resources apk only: login and book get a copy with their own assets
for mode in login book; do
  python3 - "$target/resources.ap_" "$target/resources-$mode.ap_" "$target/assets-$mode" <<'PY'
import os, sys, zipfile
src, dst, assets = sys.argv[1:]
with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, 'w') as zout:
    for i in zin.infolist():
        if not i.filename.startswith('assets/'): zout.writestr(i, zin.read(i))
    for root, _, files in os.walk(assets):
        for f in files: zout.write(os.path.join(root, f), 'assets/' + os.path.relpath(os.path.join(root, f), assets))
PY
done
for mode in default login book; do
  dir=$assets; [ "$mode" = default ] || dir=$target/assets-$mode
  apk=$target/resources.ap_; [ "$mode" = default ] || apk=$target/resources-$mode.ap_
  cfg=$target/robolectric/$mode/com/android/tools
  mkdir -p "$cfg"
  cat > "$cfg/test_config.properties" <<CFG
android_resource_apk=$apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$dir
android_custom_package=$app
CFG
done
