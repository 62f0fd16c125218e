#!/usr/bin/env bash
# Build step for Maven (generate-sources): unpacks the AARs that copy-dependencies put into
# target/aar, pins the ids of the committed R classes and lets Debian's aapt build the resource
# APK and the R classes of the AAR packages. Robolectric finds the result through
# com/android/tools/test_config.properties on the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar-x" "$t/gen-r" "$t/res-public" "$t/aapt"
mkdir -p "$t/aapt" "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-x" "$t/gen-r" "$t/res-public/values"

# AARs: classes.jar to target/classes (test-only AARs to target/test-classes), res/ for aapt
res_dirs=()
packages=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  x=$t/aar-x/$name
  unzip -q -o "$aar" -d "$x"
  out=$t/test-classes
  [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$out"
  [ "$out" = "$t/classes" ] || continue
  if [ -d "$x/res" ]; then
    # aapt 10 rejects the shorthand <id name="x"/>
    grep -rl '<id name=' "$x/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    res_dirs+=("$x/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
  case "$package" in androidx.fragment|androidx.lifecycle.runtime) continue ;; esac
  [ -s "$x/R.txt" ] && packages+=("$package")
done

# Resources that exist, as "type name_in_R name"
existing() {
  for d in "$@"; do
    for f in "$d"/*/*; do
      [ -f "$f" ] || continue
      dir=$(basename "$(dirname "$f")")
      type=${dir%%-*}
      if [ "$type" = values ]; then
        grep -oE '<(string|color|style|dimen|bool|integer)[[:space:]]+name="[^"]+"' "$f" \
          | sed -E 's/<([a-z]+)[[:space:]]+name="([^"]+)"/\1 \2/' || true
      else
        file=$(basename "$f")
        echo "$type ${file%%.*}"
      fi
    done
  done | awk '{ r = $2; gsub(/\./, "_", r); print $1, r, $2 }'
}

# public.xml: the ids of the committed R classes, for every resource that exists but attrs (aapt
# keeps type 0x01 for attr, so neither attr nor another type committed at 0x7f01 can be pinned)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  existing src/main/res "${res_dirs[@]}" | awk '
    FNR == NR { have[$1 " " $2] = $3; next }
    /public static final class/ { type = $5; next }
    $3 == "int" && $6 ~ /^0x/ && $6 !~ /^0x7f01/ {
      id = $6; sub(/;$/, "", id)
      if (type == "id") {
        line = "  <item type=\"id\" name=\"" $4 "\"/>\n  <public type=\"id\" name=\"" $4 "\" id=\"" id "\"/>"
      } else if ((type " " $4) in have) {
        line = "  <public type=\"" type "\" name=\"" have[type " " $4] "\" id=\"" id "\"/>"
      } else next
      if (!seen[line]++) print line
    }' - src/main/java/com/valdetix/dormivox/R.java src/main/java/androidx/fragment/R.java \
        src/main/java/androidx/lifecycle/runtime/R.java
  echo '</resources>'
} > "$t/res-public/values/public.xml"

s_args=(-S src/main/res -S "$t/res-public")
for d in "${res_dirs[@]}"; do s_args+=(-S "$d"); done
extra=$(IFS=:; echo "${packages[*]}")

# the framework of aapt 10 (API 29) has no foregroundServiceType "microphone" (API 30)
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > "$t/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$t/aapt/AndroidManifest.xml" -I "$framework" \
  -J "$t/gen-r" -F "$t/resources.ap_" --extra-packages "$extra" "${s_args[@]}"
# the committed R of the app stays
rm -f "$t/gen-r/com/valdetix/dormivox/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.valdetix.dormivox
EOF
