#!/usr/bin/env bash
# Stand-in for the update server: serves stubs/update-server/www on http://localhost:8123 with the
# JDK's own jwebserver, where the editor's settings (updateUrl) look for updateinfo.xml.
# It fills www with the update info file, the updater stand-in (built from stubs/updater) and the
# new version: the built target/ballerburg-editor.jar with appVersion raised to the info file's
# version. An argument replaces that version, e.g. "1.0.0" (up to date) or "0.9.0" (older);
# "download" offers a Download link instead of the installation.
# Build the editor first: mvn -B -ntp package -DskipTests
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
www="$here/www"
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
rm -rf "$www" && mkdir -p "$www"

version=$(sed -n 's/.*<version value="\([^"]*\)".*/\1/p' "$here/updateinfo.xml")
case "${1:-}" in
  download) sed 's#<updaterappurl.*#<downloadurl value="http://localhost:8123/ballerburg-editor.jar"/>#; /<updateurl/d' \
              "$here/updateinfo.xml" > "$www/updateinfo.xml" ;;
  "") cp "$here/updateinfo.xml" "$www/updateinfo.xml" ;;
  *) version=$1; sed "s#<version value=\"[^\"]*\"#<version value=\"$version\"#" "$here/updateinfo.xml" > "$www/updateinfo.xml" ;;
esac

"$JAVA_HOME/bin/javac" -d "$work/updater" "$root/stubs/updater/HGBaseUpdater.java"
"$JAVA_HOME/bin/jar" --create --file "$www/HGBaseUpdater.jar" --main-class HGBaseUpdater -C "$work/updater" .

cp "$root/target/ballerburg-editor.jar" "$www/ballerburg-editor.jar"
mkdir -p "$work/new/xml"
sed "s#name=\"appVersion\" value=\"[^\"]*\"#name=\"appVersion\" value=\"$version\"#" \
    "$root/src/main/resources/xml/settings.xml" > "$work/new/xml/settings.xml"
"$JAVA_HOME/bin/jar" --update --file "$www/ballerburg-editor.jar" -C "$work/new" xml/settings.xml

echo "Serving $www on http://localhost:8123 (new version $version)"
"$JAVA_HOME/bin/jwebserver" -b 127.0.0.1 -p 8123 -d "$www"
