#!/usr/bin/env bash
# Starts and stops the stand-ins of what this app talks to (plain JVM programs in
# stubs/java/standin, compiled with the app; this script builds nothing: run the build first).
#   stubs/standins.sh start ["TV name"[=clientId] ...]  push relay (TCP 9092), each TV stand-in
#                                                      given, HTTP stand-in (8090); what already
#                                                      runs is left as it is
#   stubs/standins.sh stop ["TV name" ...]             stops the TVs named, or everything
#   stubs/standins.sh status
# A TV's client id is derived from its name unless given after "=". Logs and pids go to
# <build dir>/standins/ (build dir: $BUILD_DIR, default target).
set -u
cd "$(dirname "$0")/.."
build=${BUILD_DIR:-target}
dir=$build/standins
mkdir -p "$dir"

if [[ ! -f $build/classpath.txt || ! -d $build/classes/standin ]]; then
    echo "standins: $build/classes or $build/classpath.txt missing; build first (mvn compile)" >&2
    exit 1
fi
cp="$build/classes:$(cat "$build/classpath.txt")"

alive() {
    [[ -f $dir/$1.pid ]] && kill -0 "$(cat "$dir/$1.pid")" 2>/dev/null
}

# start <key> <log line that says it is up> <java args...>
launch() {
    local key=$1 ready=$2
    shift 2
    if alive "$key"; then
        echo "standins: $key already runs (pid $(cat "$dir/$key.pid"))"
        return
    fi
    java -Dfile.encoding=UTF-8 -cp "$cp" "$@" >"$dir/$key.log" 2>&1 &
    echo $! >"$dir/$key.pid"
    for _ in $(seq 50); do
        grep -q -- "$ready" "$dir/$key.log" 2>/dev/null && break
        sleep 0.2
    done
    echo "standins: $key started (pid $(cat "$dir/$key.pid"), log $dir/$key.log)"
}

tv_key() {
    local name=${1%%=*} id
    if [[ $1 == *=* ]]; then id=${1#*=}; else id=tv$(printf '%s' "$name" | md5sum | cut -c1-10); fi
    echo "tv-$id"
}

stop_key() {
    if alive "$1"; then
        kill "$(cat "$dir/$1.pid")"
        for _ in $(seq 25); do alive "$1" || break; sleep 0.2; done
        echo "standins: $1 stopped"
    fi
    rm -f "$dir/$1.pid"
}

case ${1:-} in
    start)
        shift
        launch relay "listening" standin.PushRelay 9092
        for tv in "$@"; do
            key=$(tv_key "$tv")
            launch "$key" "logged in" standin.TvStandIn "${tv%%=*}" "${key#tv-}"
            grep -m1 "QR:" "$dir/$key.log"
        done
        # HTTP stand-in (update, download, feedback, error report)
        if [[ -f $build/classes/standin/HttpStandIn.class ]]; then
            launch http "listening" standin.HttpStandIn 8090 stubs/http-standin.properties "$dir"
        fi
        ;;
    stop)
        shift
        if [[ $# -gt 0 ]]; then
            for tv in "$@"; do stop_key "$(tv_key "$tv")"; done
        else
            for f in "$dir"/*.pid; do
                [[ -e $f ]] && stop_key "$(basename "$f" .pid)"
            done
        fi
        ;;
    status)
        for f in "$dir"/*.pid; do
            [[ -e $f ]] || continue
            key=$(basename "$f" .pid)
            if alive "$key"; then echo "$key runs (pid $(cat "$f"))"; else echo "$key stopped"; fi
        done
        ;;
    *)
        echo "usage: $0 start [\"TV name\"[=clientId] ...] | stop [\"TV name\" ...] | status" >&2
        exit 2
        ;;
esac
