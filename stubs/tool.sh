#!/bin/sh
# Installed by the build as each .exe name TVImageEdit runs: starts the Java stand-in class of
# that name (see the .java files beside this one) with the program's own runtime.
d=$(dirname "$0")
[ -x "$d/java" ] || d="$d/jre/bin"
exec "$d/java" -cp "$d/stubs.jar" "$(basename "$0" .exe)" "$@"
