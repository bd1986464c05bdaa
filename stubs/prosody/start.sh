#!/bin/bash
# Starts the chat server (prosody) on 127.0.0.1:15222 unless it runs, with an account for every
# seed user (uid@localhost), password $1 (default: the app's XMPP setting default, "eduyun").
cd "$(dirname "$0")"; exec </dev/null >/dev/null 2>&1
PW="${1:-eduyun}"
D=/tmp/eduyun-prosody/data/localhost/accounts
mkdir -p $D
for uid in $(grep -o '"uid": *[0-9]*' ../backend/seed.json | grep -o '[0-9]*$' | sort -u); do
    [ "$uid" = 0 ] || printf 'return {\n\t["password"] = "%s";\n};\n' "$PW" > $D/$uid.dat
done
chmod -R a+rwX /tmp/eduyun-prosody
if [ -f /tmp/eduyun-prosody/prosody.pid ] && kill -0 "$(cat /tmp/eduyun-prosody/prosody.pid)" 2>/dev/null; then
    exit 0
fi
prosody -D --config "$PWD/prosody.cfg.lua" >/dev/null 2>&1
for i in 1 2 3 4 5 6 7 8 9 10; do
    (echo > /dev/tcp/127.0.0.1/15222) 2>/dev/null && exit 0
    sleep 0.5
done
exit 1
