#!/bin/bash
# Brings up what the library needs on this machine: MariaDB with database `ai` and its
# schema, and the chat services' stand-in (stubs/chat_stub.py) in the background.
set -e
cd "$(dirname "$0")/.."

if ! dpkg -s mariadb-server >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start
fi
# database ai for the library, ai_test for the tests (they empty it)
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS ai CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS ai_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'ai'@'localhost' IDENTIFIED BY 'ai';
CREATE USER IF NOT EXISTS 'ai'@'127.0.0.1' IDENTIFIED BY 'ai';
GRANT ALL ON ai.* TO 'ai'@'localhost';
GRANT ALL ON ai.* TO 'ai'@'127.0.0.1';
GRANT ALL ON ai_test.* TO 'ai'@'localhost';
GRANT ALL ON ai_test.* TO 'ai'@'127.0.0.1';
SQL
mariadb ai < src/main/resources/schema.sql
mariadb ai_test < src/main/resources/schema.sql

PORT=${CHAT_STUB_PORT:-8089}
if ! (echo > /dev/tcp/localhost/$PORT) 2>/dev/null; then
    nohup python3 stubs/chat_stub.py > /tmp/chat_stub.log 2>&1 &
    for i in $(seq 50); do (echo > /dev/tcp/localhost/$PORT) 2>/dev/null && break; sleep 0.1; done
fi
echo "services up: MariaDB (databases ai, ai_test), chat stand-in on port $PORT"
