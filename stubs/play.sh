#!/usr/bin/env bash
# Stand-in for launching the game: starts the stand-in tier API with the sample data, then the console
# game client with the mod through the stand-in Knot launcher. Usage: bash stubs/play.sh [USERNAME]
set -euo pipefail
cd "$(dirname "$0")/.."
NAME="${1:-Alex}"
PORT=21430
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
GAME=target/game
mkdir -p "$GAME/config/astratiertagger"
if [ ! -f "$GAME/config/astratiertagger/config.json" ]; then
  echo "{\"apiBaseUrl\": \"http://localhost:$PORT/api/all-data\"}" > "$GAME/config/astratiertagger/config.json"
fi
java -cp "$CP" tierapi.TierApiServer "$PORT" stubs/tierapi/sample-data.json &
API=$!
trap 'kill $API' EXIT
sleep 1
java -cp "$CP" net.fabricmc.loader.impl.launch.knot.KnotClient --username "$NAME" --gameDir "$GAME"
