#!/bin/sh
# Starts the client vin.Wbs (through vin.Main) from its folder, the client folder, which holds
# WbsClient.jar and cp.txt (the dependency class path). The login launcher runs it with 7 values:
# azienda sotto_az icqrf cod_comm ip port magazzino. Wbs.start reads 9: this adds
# tipo_provenienza DX (started from the desktop launcher) and codice_mexal#@utente: no Mexal code
# and the login name of the user running it.
cd "$(dirname "$0")" || exit 1
exec java --add-opens java.base/java.lang.reflect=ALL-UNNAMED -cp "WbsClient.jar:$(cat cp.txt)" vin.Main "$@" DX "#@$USER"
