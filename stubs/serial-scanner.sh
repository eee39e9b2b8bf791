#!/usr/bin/env bash
# Stand-in for a serial barcode scanner (not a real device): a pseudo-terminal pair made with socat.
# The client connects to PORT; gnu.io lists /dev/ttyUSB<number> by itself (a name that does not end
# in a number is not listed). Creating it in /dev needs root. Each code given is written into the
# other end as one line ending in CR LF, as a scanner sends it.
# Usage: stubs/serial-scanner.sh start | stop | CODE...
PORT=${PORT:-/dev/ttyUSB99}
END=${END:-/tmp/serial-scanner-end}
case "$1" in
    start) socat pty,raw,echo=0,link="$PORT" pty,raw,echo=0,link="$END" & echo $! > "$END.pid"
           sleep 0.5; echo "scanner port: $PORT" ;;
    stop) kill "$(cat "$END.pid")" && rm -f "$END.pid" ;;
    *) for code in "$@"; do printf '%s\r\n' "$code" > "$END"; sleep 0.5; done ;;
esac
