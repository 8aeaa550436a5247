#!/usr/bin/env bash
# Starts the real Kafka broker (from Maven Central, see pom.xml beside it) as one KRaft node on
# 127.0.0.1:9092, formatting its storage under target/data on first start.
# With arguments, runs that Kafka class instead, e.g. org.apache.kafka.tools.ConsoleProducer ...
set -euo pipefail
cd "$(dirname "$0")"
[ -s target/classpath ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath
run() { java -cp "$(cat target/classpath)" "$@"; }
if [ $# -gt 0 ]; then run "$@"; exit; fi
[ -f target/data/meta.properties ] ||
    run kafka.tools.StorageTool format --standalone -c server.properties -t "$(run kafka.tools.StorageTool random-uuid)"
run kafka.Kafka server.properties
