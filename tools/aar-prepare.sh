#!/usr/bin/env bash
# Unpacks the .aar dependencies Maven resolved, generates R classes + the resource apk with aapt (v1),
# and puts the aar classes where kotlinc/javac/surefire see them.
#   $1 = project basedir, $2 = build dir (target), $3 = app package, $4 = framework-res.apk
set -euo pipefail
BASE=$1; T=$2; APP_PKG=$3; FRAMEWORK=$4
RUNTIME_AARS=$(cat "$T/aar-runtime.txt")   # ':'-separated, Maven resolution order (dependents first)
ALL_AARS=$(cat "$T/aar-test.txt")
# NB: aar classes must NOT go into target/classes: kotlinc cannot see nested classes (Foo$Bar) in a classpath
# directory that is also its -d output directory. They go to target/aar-classes (+ aar-test-classes).
rm -rf "$T/aar" "$T/generated-sources/r" "$T/aar-classes" "$T/aar-test-classes"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/aar-classes" "$T/aar-test-classes"

RES_ARGS=(); PKGS=()
unpack() { # $1=aar $2=dest-for-classes $3...=extra unzip excludes
  local aar=$1 dest=$2 name; shift 2; name=$(basename "$aar" .aar)
  local d="$T/aar/$name"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' "$@" >/dev/null 2>&1 || true
  done
  AAR_DIR=$d
}
IFS=':' read -r -a RT <<< "$RUNTIME_AARS"
for aar in "${RT[@]}"; do
  [ -n "$aar" ] || continue
  unpack "$aar" "$T/aar-classes"
  if [ -d "$AAR_DIR/res" ] && [ -n "$(ls -A "$AAR_DIR/res")" ]; then
    # aapt2-only syntax that aapt v1 rejects:
    #  <id name="x"/>                        -> <item type="id" name="x"/>
    #  <attr format="float" name="android:alpha"/> inside declare-styleable -> drop the format (aapt1: "already defined")
    find "$AAR_DIR/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
      s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;' {} +
    # aapt1 does not accept forward references (@id/x before @+id/x): pre-declare every id listed in R.txt
    if [ -f "$AAR_DIR/R.txt" ] && grep -q '^int id ' "$AAR_DIR/R.txt"; then
      mkdir -p "$AAR_DIR/res/values"
      declared=$(cat "$AAR_DIR"/res/values*/*.xml 2>/dev/null | perl -ne 'print "$1$2\n" while /<item\s+(?:type="id"\s+name="([^"]+)"|name="([^"]+)"\s+type="id")/g' | sort -u || true)
      { echo '<resources>'
        awk '$1=="int" && $2=="id" {print $3}' "$AAR_DIR/R.txt" | sort -u | { if [ -n "$declared" ]; then grep -v -x -F "$declared"; else cat; fi; } \
          | sed 's/.*/  <item type="id" name="&"\/>/' || true
        echo '</resources>'; } > "$AAR_DIR/res/values/aapt1-ids.xml"
    fi
    RES_ARGS+=(-S "$AAR_DIR/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AAR_DIR/AndroidManifest.xml" | head -1)")
  fi
done
# test-only aars (e.g. androidx.test:monitor pulled in by Robolectric): classes only
IFS=':' read -r -a ALL <<< "$ALL_AARS"
for aar in "${ALL[@]}"; do
  [ -n "$aar" ] || continue
  case ":$RUNTIME_AARS:" in *":$aar:"*) continue;; esac
  # their .kotlin_module files use a newer format that kotlinc 1.7 cannot parse (InvalidProtocolBufferException)
  unpack "$aar" "$T/aar-test-classes" 'META-INF/*.kotlin_module' 
done

EXTRA=$(IFS=':'; echo "${PKGS[*]}")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
set +x
# compile all R classes (app + library packages) next to the aar classes
javac -nowarn -encoding UTF-8 --release 8 -d "$T/aar-classes" $(find "$T/generated-sources/r" -name R.java) 2>&1 | grep -v '^warning: \[options\]' || true
echo "aar-prepare: ${#RT[@]} runtime aars, ${#PKGS[@]} with resources; R packages: $APP_PKG:$EXTRA"
