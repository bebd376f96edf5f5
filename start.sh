#!/usr/bin/env bash
# Starts PokerVelvet on the SmartFoxServer 2X stand-in (stubs/): creates the database from the shipped
# schema and seed when it is missing, writes the settings file, then runs the host with the zone file:
# web server, service stand-ins, zone extension, and the console on standard input.
set -euo pipefail
cd "$(dirname "$0")"

if ! mysql -h127.0.0.1 -uroot -e 'USE pokervelvet' 2>/dev/null; then
  mysql -h127.0.0.1 -uroot -e 'CREATE DATABASE pokervelvet'
  mysql -h127.0.0.1 -uroot pokervelvet < pokervelvet/src/main/resources/schema.sql
  mysql -h127.0.0.1 -uroot pokervelvet < pokervelvet/src/main/resources/seed.sql
fi

mkdir -p /opt/SmartFoxServer_2X/SFS2X/config
cat pokervelvet/config/pokervelvet.properties pokervelvet/config/standin.properties \
  > /opt/SmartFoxServer_2X/SFS2X/config/pokervelvet.properties

# The host runs in its own JVM (not inside Maven), so the server's log (INFO and above, slf4j-simple)
# reaches the console on standard error.
mvn -B -q -pl pokervelvet dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=target/classpath.txt
exec java -cp "pokervelvet/target/classes:$(cat pokervelvet/target/classpath.txt)" \
  com.smartfoxserver.v2.standin.Host pokervelvet/config/VelvetPoker.zone.properties
