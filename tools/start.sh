#!/usr/bin/env bash
# Starts the app under Robolectric (MyApplication, then MainActivity) with the stubs of stubs/ and
# prints the texts on screen; on x86, where native graphics run, also writes target/start-screen.png.
# Extra arguments go to Maven, e.g. -Dqq.openid=qq-student or -Dred.data=/path/to/data.json.
cd "$(dirname "$0")/.." || exit 1
graphics=()
[ "$(uname -m)" = x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "${graphics[@]}" "$@"
