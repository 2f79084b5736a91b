#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-aars fetched, merges their classes into
# aar-classes.jar, makes every R class with aapt, and writes the resources apk and, for each start mode, the
# com/android/tools/test_config.properties that Robolectric reads (target/robolectric/<mode>/):
#   default: the assets folder given (src/main/assets: BookShelf/BookShelf.xml, the store)
#   book:    src/main/assets without BookShelf/, plus Books/Book.zip and Book.xml made from stubs/book;
#            its resources take src/book/res over src/main/res (curr_app_type standalone)
#   login:   src/main/assets without BookShelf/ (neither store nor bundled book: the login screen)
#   book-download: src/main/assets without BookShelf/, plus Books/Book.xml alone, naming the zip on the stand-in
#            server at 127.0.0.1:47189 (StandaloneApp downloads it); resources as book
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
for mode in login book book-download; do
  rm -rf "$target/assets-$mode"; cp -r "$base/src/main/assets" "$target/assets-$mode"; rm -rf "$target/assets-$mode/BookShelf"
done
python3 "$base/stubs/book/make-book.py" "$target/assets-book/Books/Book.zip" >/dev/null
python3 "$base/stubs/book/make-book.py" "$target/assets-book-download/Books/Book.zip" \
  --zip-url http://127.0.0.1:47189/books/8110001.zip >/dev/null
rm "$target/assets-book-download/Books/Book.zip"
# Robolectric reads the assets from the resources apk, so each mode gets an apk with its own assets; the
# bundled-book modes also get src/book/res laid over the app's resources (first -S wins)
for mode in login book book-download; do
  over=(); [ "$mode" = login ] || over=(-S "$base/src/book/res")
  aapt package -f -M "$base/src/main/AndroidManifest.xml" "${over[@]}" "${res[@]}" -A "$target/assets-$mode" \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources-$mode.ap_"
done
for mode in default login book book-download; do
  dir=$assets apk=; [ "$mode" = default ] || { dir=$target/assets-$mode; apk=-$mode; }
  cfg=$target/robolectric/$mode/com/android/tools
  mkdir -p "$cfg"
  cat > "$cfg/test_config.properties" <<CFG
android_resource_apk=$target/resources$apk.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$dir
android_custom_package=$app
CFG
done
