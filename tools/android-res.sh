#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml). No Android SDK needed.
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath),
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (compile/runtime AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor),
#  3. runs Debian's aapt (v1) over src/main/res + all AAR res folders, linked against
#     framework-res.apk, writing R.java for the app package, the extra packages and every
#     AAR package, plus a resource apk and R.txt for Robolectric.
set -euo pipefail

# ---- inputs (all passed by the pom as environment variables) ----
: "${BUILD_DIR:?}" "${LOCAL_REPO:?}" "${AAR_MAIN_LIST:?}" "${AAR_ALL_LIST:?}"
: "${MANIFEST:?}" "${RES_DIR:?}" "${R_OUT:?}" "${APK_OUT:?}" "${FRAMEWORK_RES:?}"
: "${APP_PACKAGE:?}"
EXTRA_PACKAGES="${EXTRA_PACKAGES:-}"
ASSETS_DIR="${ASSETS_DIR:-}"
AAPT="${AAPT:-aapt}"

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

ANDROID_DIR="$BUILD_DIR/android"
AAR_DIR="$ANDROID_DIR/aar"
CLASSES="$BUILD_DIR/classes"
TEST_CLASSES="$BUILD_DIR/test-classes"
mkdir -p "$AAR_DIR" "$CLASSES" "$TEST_CLASSES" "$R_OUT" "$(dirname "$APK_OUT")"

# Lists from dependency:build-classpath are ':'-separated absolute paths, in Maven's
# resolution order (direct dependencies first), which is also our overlay priority order.
read_list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN_AARS < <(read_list "$AAR_MAIN_LIST")
mapfile -t ALL_AARS < <(read_list "$AAR_ALL_LIST")

# A different set of AARs than last time (a version bump, a removed library): start the class
# folders afresh, else classes of the old AARs would linger there until `mvn clean`.
SET_FILE="$ANDROID_DIR/aar-set.txt"
NEW_SET="$(printf '%s\n' "${MAIN_AARS[@]}" ; echo '--'; printf '%s\n' "${ALL_AARS[@]}")"
if [ -f "$SET_FILE" ] && [ "$(cat "$SET_FILE")" != "$NEW_SET" ]; then
  echo "android-res.sh: AAR set changed: cleaning $CLASSES and $TEST_CLASSES"
  rm -rf "$CLASSES" "$TEST_CLASSES" "$BUILD_DIR/kotlin-classes" "$BUILD_DIR/kotlin-test-classes"
  mkdir -p "$CLASSES" "$TEST_CLASSES"
fi
printf '%s\n' "$NEW_SET" > "$SET_FILE"

declare -A IS_MAIN=()
for a in "${MAIN_AARS[@]}"; do IS_MAIN["$a"]=1; done

# aapt v1 predates some things that AGP/aapt2-built AARs contain; rewrite them in place:
#  - <id name="x"/>                       -> <item type="id" name="x"/>
#  - <attr format="float" name="android:alpha"/> (a format on an android: attr inside a
#    declare-styleable) -> <attr name="android:alpha"/>  (aapt v1: "already defined")
#  - "@id/x" in layouts -> "@+id/x" (forward references)
#  - <attr name="android:lStar"/> (API 31, androidx.core >= 1.7.0; framework-res.apk is API 29)
#    -> a local attr "android_lStar": R.styleable.ColorStateListItem_android_lStar keeps its name
sanitize_res() {
  local res="$1"
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g'
  # aapt2 resolves forward @id/ references in layouts; aapt v1 needs them declared: @+id/
  find "$res" -path '*/layout*/*.xml' -type f -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

RES_ARGS=()
PKGS=()
declare -A SEEN_PKG=(["$APP_PACKAGE"]=1)
IFS=':' read -r -a _extra <<< "$EXTRA_PACKAGES"
for p in "${_extra[@]}"; do [ -n "$p" ] && [ -z "${SEEN_PKG[$p]:-}" ] && { SEEN_PKG["$p"]=1; PKGS+=("$p"); }; done

for aar in "${ALL_AARS[@]}"; do
  # key = path below the local repository, e.g. androidx/core/core/1.5.0/core-1.5.0.aar
  rel="${aar#"$LOCAL_REPO"/}"
  key="$(echo "${rel%.aar}" | tr '/' '_')"
  dir="$AAR_DIR/$key"
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    sanitize_res "$dir/res"
    touch "$dir/.stamp"
  fi
  # classes -> output dir (main or test)
  if [ -n "${IS_MAIN[$aar]:-}" ]; then dest="$CLASSES"; else dest="$TEST_CLASSES"; fi
  stamp="$dest/.aar-$key"
  if [ ! -f "$stamp" ] || [ "$dir/.stamp" -nt "$stamp" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$dest"
    done
    touch "$stamp"
  fi
  # resources only from AARs that reach the app (test AARs' res are not linked)
  if [ -n "${IS_MAIN[$aar]:-}" ]; then
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
      RES_ARGS+=(-S "$dir/res")
      pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)"
      if [ -n "$pkg" ] && [ -z "${SEEN_PKG[$pkg]:-}" ]; then SEEN_PKG["$pkg"]=1; PKGS+=("$pkg"); fi
    fi
  fi
done

EXTRA_ARG=()
if [ "${#PKGS[@]}" -gt 0 ]; then
  EXTRA_ARG=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
fi
ASSET_ARG=()
if [ -n "$ASSETS_DIR" ] && [ -d "$ASSETS_DIR" ]; then ASSET_ARG=(-A "$ASSETS_DIR"); fi

rm -rf "$R_OUT"; mkdir -p "$R_OUT"
CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
  -M "$MANIFEST"
  -S "$RES_DIR" "${RES_ARGS[@]}"
  "${ASSET_ARG[@]}"
  -I "$FRAMEWORK_RES"
  -J "$R_OUT"
  --output-text-symbols "$ANDROID_DIR"
  "${EXTRA_ARG[@]}"
  -F "$APK_OUT")
printf '%q ' "${CMD[@]}" > "$ANDROID_DIR/aapt-command.txt"
echo "android-res.sh: ${#ALL_AARS[@]} AARs unpacked, $(( ${#RES_ARGS[@]} / 2 + 1 )) res dirs, R for $APP_PACKAGE + ${#PKGS[@]} extra packages (command: $ANDROID_DIR/aapt-command.txt)"
"${CMD[@]}"
