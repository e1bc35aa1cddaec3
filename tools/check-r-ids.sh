#!/usr/bin/env bash
# usage: check-r-ids.sh R.java resources.apk package
# Fails if an int field of the committed R.java differs from the id that the apk gives that resource.
# Fields of resources that the app does not ship (not in the apk) are skipped.
set -euo pipefail
RJAVA=$1; APK=$2; PKG=$3
dump=$(mktemp)
aapt dump resources "$APK" > "$dump"
# lines look like:   spec resource 0x7f0700d0 zare.dev.mozahemyab:drawable/user: flags=0x00000000
awk -v pkg="$PKG" '
  FNR==NR {
    if ($1=="spec" && $2=="resource") { name=$4; sub(":$","",name); sub("^" pkg ":","",name); ids[name]=$3 }
    next
  }
  /public static final class|public static class/ { for (i=1;i<=NF;i++) if ($i=="class") type=$(i+1); next }
  /static (final )?int [A-Za-z0-9_]+ *= *-?[0-9]+;/ {
    line=$0; sub(/.*int /,"",line); split(line,kv,/ *= */); f=kv[1]; v=kv[2]; sub(/;.*/,"",v)
    if (type=="styleable") next
    want=sprintf("0x%08x", v+0)
    # R field names use _ where resource names have . (styles)
    n=type "/" f; found=(n in ids)
    if (!found) { for (k in ids) { kk=k; gsub(/\./,"_",kk); if (kk==n) { n=k; found=1; break } } }
    if (!found) { skipped++; next }
    checked++
    if (ids[n]!=want) { printf "R.java %s.%s=%s but apk has %s\n", type, f, want, ids[n]; bad++ }
  }
  END { if (bad) { printf "check-r-ids: %d of %d ids differ\n", bad, checked; exit 1 } else printf "check-r-ids: %d ids match the apk (%d not shipped)\n", checked, skipped }
' "$dump" "$RJAVA"
rm -f "$dump"
