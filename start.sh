#!/bin/sh
# Builds the game if needed, starts the leaderboard stand-in on 127.0.0.1:18080,
# and opens MicroEmulator's phone window on the 240x320 touch device with the JAD's properties.
cd "$(dirname "$0")"
[ -f target/car-racing-1.0.jar ] || mvn -B -q package -DskipTests || exit 1
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/phone.classpath || exit 1
java stubs/server/leaderboard/LeaderboardServer.java 18080 &
server=$!
java -cp "target/car-racing-1.0.jar:$(cat target/phone.classpath)" org.microemu.app.Main \
  --device org/microemu/device/large/device.xml --propertiesjad car-racing.jad --quit main.GameMIDlet
kill $server
