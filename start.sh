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

exec mvn -B -q -pl pokervelvet exec:java -Dexec.classpathScope=compile \
  -Dexec.mainClass=com.smartfoxserver.v2.standin.Host -Dexec.args=pokervelvet/config/VelvetPoker.zone.properties
