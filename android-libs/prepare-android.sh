#!/usr/bin/env bash
# Called by android-libs/pom.xml (generate-sources). Unpacks each AAR into its own folder,
# copies its classes (classes.jar, libs/*.jar) into this module's output folder, and runs
# Debian's aapt 1 over the app's res, stubs/*/res and every AAR's res to make R (app package
# plus every library package) and resources.ap_ (for Robolectric).
# usage: prepare-android.sh AAR_LIST_FILE OUT_DIR CLASSES_DIR R_SRC_DIR REPO_ROOT
set -euo pipefail
aarlist=$1 out=$2 classes=$3 rsrc=$4 root=$5
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$root/src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f "$fw" ] || {
  echo "prepare-android.sh: needs Debian's aapt and $fw: apt-get install -y aapt android-framework-res" >&2; exit 1; }

unz() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

aars=$( (tr ':' '\n' < "$aarlist"; echo) | grep '\.aar$' | sort || true)
here=$(cd "$(dirname "$0")" && pwd)
key="$aars
$(cat "$here/prepare-android.sh" "$here/Jetify.java" | cksum)"

# 1. unpack AARs (again only when the list of AARs changed); clear first, a stale copy breaks aapt
stamp=$out/aar.stamp
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$key" ] || [ ! -d "$classes/androidx" ]; then
  rm -rf "$out/aar" "$classes" "$stamp"
  mkdir -p "$out/aar" "$classes"
  for a in $aars; do
    d=$out/aar/$(basename "$a" .aar)
    unz "$a" "$d"
    if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" "$classes"; fi
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unz "$j" "$classes"; fi; done
    # aapt 1 rejects <id name="x"/>: rewrite to <item type="id" name="x"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    fi
  done
  rm -rf "$classes/META-INF/MANIFEST.MF"
  # SmartRefreshLayout's artifacts still name android.support.*: rewrite to androidx
  java "$here/Jetify.java" "$classes"
  echo "$key" > "$stamp"
fi

# 2. aapt: resource dirs in priority order (app first, then stubs/*/res, then libraries)
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
args=()
[ -d "$root/src/main/res" ] && args+=(-S "$root/src/main/res")
for r in "$root"/stubs/*/res; do [ -d "$r" ] && args+=(-S "$r"); done
pkgs=()
for d in "$out"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
done
[ -d "$root/src/main/assets" ] && args+=(-A "$root/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

tmp=$out/r-tmp
rm -rf "$tmp"; mkdir -p "$tmp" "$rsrc"
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$fw" "${args[@]}" \
  -J "$tmp" -F "$out/resources.ap_" --extra-packages "$extra"

# 3. copy only changed R.java files, so javac can skip them when nothing changed
(cd "$tmp" && find . -name '*.java') | while read -r f; do
  cmp -s "$tmp/$f" "$rsrc/$f" || { mkdir -p "$(dirname "$rsrc/$f")"; cp "$tmp/$f" "$rsrc/$f"; }
done
(cd "$rsrc" && find . -name '*.java') | while read -r f; do [ -f "$tmp/$f" ] || rm -f "$rsrc/$f"; done
rm -rf "$tmp"
