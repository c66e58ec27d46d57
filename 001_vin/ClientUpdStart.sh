#!/bin/sh
# Starts the client updater JallaTro.JallaTro_2 from its folder, clientUpd beside the client folder
# (this script's folder), which holds JallaTro.jar and cp.txt (the dependency class path). The
# client runs it after downloading the client package into <client>/upd, then exits.
cd "$(dirname "$0")/../clientUpd" || exit 1
exec java -cp "JallaTro.jar:$(cat cp.txt)" JallaTro.JallaTro_2
