#!/usr/bin/env bash
# Starts the stand-in web service on 127.0.0.1, port $1 (or $PORT, default 8080). The app's
# base URL is then http://127.0.0.1:PORT/394/. QUADEVIA_DB names the SQLite file (default: one
# in the temp folder), created and seeded on first use.
cd "$(dirname "$0")" && exec php -S "127.0.0.1:${1:-${PORT:-8080}}" -t .
